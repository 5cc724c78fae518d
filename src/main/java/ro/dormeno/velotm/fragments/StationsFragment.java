/*
 * Shows the station list in a swipe-to-refresh RecyclerView, with summary counts above it.
 * onCreateView fills the list at once from StationManager's cached stations, then registers a
 * StationsListener with MainActivity and makes swipes call its refreshStations. onDestroyView
 * removes that listener. Loading callbacks turn the spinner on and off, and after a successful
 * non-empty load they replace the adapter's list and refresh the totals. The totals and last sync
 * text come from the StationManager singleton, not from the list passed in.
 */
package ro.dormeno.velotm.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import ro.dormeno.velotm.R;
import ro.dormeno.velotm.activities.MainActivity;
import ro.dormeno.velotm.adapters.StationAdapter;
import ro.dormeno.velotm.logic.model.Place;
import ro.dormeno.velotm.logic.station.StationManager;

public class StationsFragment extends BaseFragment {

	/**
	 * The same instance must be passed to removeStationListener in onDestroyView.
	 */
	private StationsListener listener;
	private StationAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView availableBikesView;
	private TextView emptySpotsView;
	private TextView onStationsView;
	private TextView offStationsView;
	private TextView lastUpdateView;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public StationsFragment() {
	}

	@SuppressWarnings("unused")
	public static StationsFragment newInstance() {
		return new StationsFragment();
	}

	/**
	 * Inner class, so its callbacks reach this fragment's views; it stays registered from
	 * onCreateView until onDestroyView.
	 */
	class StationsListener implements MainActivity.StationListener {
		@Override
		public void onLoadingStarted() {
			swipeRefreshLayout.setRefreshing(true);
		}

		@Override
		public void onLoadingFinished(boolean success, List<Place> stations) {
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(false);
			}

			// A failed or empty load leaves the previous list on screen; only the spinner stops.
			if (success && stations != null && !stations.isEmpty()) {
				showStations(stations);
			}
		}
	}

	/**
	 * Locale.ENGLISH keeps the counts in Western digits whatever the device locale.
	 */
	private void showStations(List<Place> stations) {
		adapter.setStations(stations);
		StationManager stationManager = StationManager.getInstance();
		//update fields
		lastUpdateView.setText(stationManager.getLastSyncText());
		onStationsView.setText(String.format(Locale.ENGLISH, "%d", stationManager.getOnlineCount()));
		offStationsView.setText(String.format(Locale.ENGLISH, "%d", stationManager.getOfflineCount()));
		availableBikesView.setText(String.format(Locale.ENGLISH, "%d", stationManager.getTotalOccupiedSpots()));
		emptySpotsView.setText(String.format(Locale.ENGLISH, "%d", stationManager.getTotalEmptySpots()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stations, container, false);

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.stations_swipelayout);
		onStationsView = (TextView) view.findViewById(R.id.txtOnStations);
		offStationsView = (TextView) view.findViewById(R.id.txtOffStations);
		availableBikesView = (TextView) view.findViewById(R.id.txtAvailableBykes);
		emptySpotsView = (TextView) view.findViewById(R.id.txtEmptySpots);
		lastUpdateView = (TextView) view.findViewById(R.id.txtLastUpdateTime);

		// RecycleView

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.item_list);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new StationAdapter(recyclerView);
		recyclerView.setAdapter(adapter);

		listener = new StationsListener();

		// Shows cached data before any refresh finishes, so the list can show stations already
		// while loading.
		StationManager stationManager = StationManager.getInstance();
		List<Place> stations = stationManager.getStations();
		showStations(stations);

		// getActivity can be null when the fragment is detached; then no station listener or
		// refresh action is set up.
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.addStationListener(listener);
			swipeRefreshLayout.setOnRefreshListener(RefreshListener.of(mainActivity));

		}
		return view;
	}


	@Override
	public void onDestroyView() {
		// unregister listener
		FragmentActivity activity = getActivity();
		// instanceof is also false for a null activity, so a detached fragment skips the
		// unregister.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).removeStationListener(listener);
		}

		super.onDestroyView();
	}
}
