/*
 * Hosts the main screen: a two-page ViewPager with a station map and a station list, linked to a
 * TabLayout, plus a toolbar menu that opens other screens. onCreate registers a
 * RepositoryUpdateListener with the shared StationManager, and onDestroy unregisters it. That
 * listener shows a Snackbar with the outcome of each refresh and fans the refresh events out to
 * every registered StationListener. refreshStations is how pages ask for a new fetch.
 */
package ro.dormeno.velotm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import ro.dormeno.velotm.R;
import ro.dormeno.velotm.logic.model.Place;
import ro.dormeno.velotm.logic.station.StationManager;
import ro.dormeno.velotm.fragments.BaseFragment;
import ro.dormeno.velotm.fragments.StationsFragment;
import ro.dormeno.velotm.fragments.StationsMapFragment;

public class MainActivity extends BaseActivity {

	/**
	 * Callback that pages implement to follow station loading; when loading fails,
	 * onLoadingFinished receives an empty list rather than null.
	 */
	public interface StationListener {
		void onLoadingStarted();

		void onLoadingFinished(boolean hasSuccess, List<Place> result);
	}

	/**
	 * The {@link FragmentPagerAdapter} that will provide fragments for each of the sections.
	 */
	SectionsPagerAdapter pagerAdapter;
	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager viewPager;
	RepositoryUpdateListener repositoryListener;
	/**
	 * Listeners in registration order, without duplicates; RepositoryUpdateListener notifies each
	 * one.
	 */
	List<StationListener> stationListeners = new ArrayList<>();

	public void refreshStations() {
		// Returns at once without a result; registered StationListeners learn the outcome only
		// through RepositoryUpdateListener's callbacks.
		StationManager.getInstance().fetchStations();
	}

	public void addStationListener(StationListener stationListener) {
		// The contains check, which uses equals, ignores a second add of the same listener so it
		// is not notified twice per event.
		if (!stationListeners.contains(stationListener)) {
			stationListeners.add(stationListener);
		}
	}

	public void removeStationListener(StationListener stationListener) {
		stationListeners.remove(stationListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		repositoryListener = new RepositoryUpdateListener();
		// Paired with removeListener in onDestroy; the manager instance is shared, so each
		// activity instance adds and removes its own listener.
		StationManager.getInstance().addListener(repositoryListener);

		// Create the adapter that will return a fragment for each of the
		// primary sections of the activity.
		pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		// setupWithViewPager builds the tabs from the adapter's page titles and keeps tab
		// selection and page swipes in sync.
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	protected void onDestroy() {
		StationManager.getInstance().removeListener(repositoryListener);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Each toolbar menu item opens its screen on top of this one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_guide:
				startActivity(new Intent(this, GuideActivity.class));
				return true;
			case R.id.action_paypoints:
				startActivity(new Intent(this, PaypointsActivity.class));
				return true;
			case R.id.action_about:
				startActivity(new Intent(this, AboutActivity.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class RepositoryUpdateListener implements StationManager.RefreshListener {

		@Override
		public void onRefreshStarted() {
			for (StationListener stationListener : stationListeners) {
				stationListener.onLoadingStarted();
			}
		}

		@Override
		public void onRefreshFinished(boolean success) {
			// Starts empty so that on failure listeners receive an empty list; on success it is
			// replaced by the manager's current stations.
			List<Place> stations = new ArrayList<>();
			if (success) {
				// The Snackbar is anchored to the ViewPager so it appears over whichever page is
				// showing; its action has no click handler.
				Snackbar.make(viewPager, "List of stations updated with success!", Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
				stations = StationManager.getInstance().getStations();
			} else {
				Snackbar.make(viewPager, "There was a problem while updating stations!", Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
			}

			// Every listener gets the same list instance, so a listener that needs its own copy
			// must make one, as the map fragment does with withPaypoints.
			for (StationListener stationListener : stationListeners) {
				stationListener.onLoadingFinished(success, stations);
			}
		}
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	private class SectionsPagerAdapter extends FragmentPagerAdapter {

		SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Must match the cases in getItem and getPageTitle; page 0 is the map and page 1 is the
		 * list.
		 */
		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			BaseFragment fragment = null;
			// Positions other than 0 and 1 leave the fragment null.
			switch (position) {
				case 0:
					fragment = StationsMapFragment.newInstance();
					break;
				case 1:
					fragment = StationsFragment.newInstance();
					break;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position) {
				case 0:
					title = getString(R.string.actvityMain_StationMapFragmentTitle);
					break;
				case 1:
					title = getString(R.string.actvityMain_StationListFragmentTitle);
					break;
			}

			return title;
		}
	}
}
