/*
 * Swipe-to-refresh handler that forwards each refresh gesture to MainActivity.refreshStations;
 * instances come from the of factory.
 */
package ro.dormeno.velotm.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

import ro.dormeno.velotm.activities.MainActivity;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	private final MainActivity activity;

	private RefreshListener(MainActivity activity) {
		this.activity = activity;
	}

	static
	SwipeRefreshLayout.OnRefreshListener of(MainActivity activity) {
		return new RefreshListener(activity);
	}

	@Override
	public void onRefresh() {
		activity.refreshStations();

	}

}
