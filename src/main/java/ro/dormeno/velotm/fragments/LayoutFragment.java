/*
 * Inflates whatever layout the "layoutResId" argument names, read in onCreate before onCreateView
 * runs; with no arguments the id stays 0. Attaching it to an activity that does not implement
 * OnFragmentInteractionListener throws ClassCastException, and the activity's name is added to the
 * message. The listener is cleared on detach.
 */
package ro.dormeno.velotm.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutFragment extends Fragment {

	private int layoutResId;
	private OnFragmentInteractionListener listener;

	public interface OnFragmentInteractionListener {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(layoutResId, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			layoutResId = getArguments().getInt("layoutResId");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
}
