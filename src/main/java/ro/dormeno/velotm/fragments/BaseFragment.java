/*
 * Empty support-library Fragment base that StationsFragment extends.
 */
package ro.dormeno.velotm.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment
		extends Fragment{

}
