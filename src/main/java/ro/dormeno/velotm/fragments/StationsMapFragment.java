/*
 * Shows bike stations and pay points as markers on a MapView. The place list is built in
 * onCreateView from StationManager's stations plus its pay points, and MapStationListener replaces
 * it when MainActivity reports a successful refresh. The GoogleMap arrives asynchronously, so
 * googleMap is null until the getMapAsync callback runs and installs the click and info-window
 * handlers. Those handlers map a marker back to its Place by exact coordinate match against the
 * same list. Lifecycle calls are forwarded to the MapView, and the my-location layer follows
 * resume and pause; location permission is requested through Gota when neither kind is granted.
 */
package ro.dormeno.velotm.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import net.alhazmy13.gota.Gota;
import net.alhazmy13.gota.GotaResponse;

import ro.dormeno.velotm.R;
import ro.dormeno.velotm.activities.MainActivity;
import ro.dormeno.velotm.activities.StationDetailsActivity;
import ro.dormeno.velotm.logic.model.BicycleStation;
import ro.dormeno.velotm.logic.model.PaypointStation;
import ro.dormeno.velotm.logic.model.Place;
import ro.dormeno.velotm.logic.station.StationManager;
import ro.dormeno.velotm.util.LocationProvider;

public class StationsMapFragment extends BaseFragment implements Gota.OnRequestPermissionsBack {
	private class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

		@Override
		public void onInfoWindowClick(Marker marker) {
			Place place = findStation(marker.getPosition());
			// Opens StationDetailsActivity with the matched place as the "station" extra;
			// pay-point markers, and markers with no matching place, do nothing.
			if (place instanceof BicycleStation) {
				Intent intent = new Intent(getActivity(), StationDetailsActivity.class);
				intent.putExtra("station", place);
				startActivity(intent);
			}
		}
	}

	private class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			LatLng latLng = marker.getPosition();
			// Returning true below suppresses the map's default click handling, so this zoom of
			// 15.5 with a 40-degree tilt, followed by the info window, replaces it.
			CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15.5f).tilt(40f).build();
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			marker.showInfoWindow();
			return true;
		}
	}

	/**
	 * Fills one shared inflated view for whichever marker's info window is opened; because
	 * getInfoWindow returns null, the map keeps its default window frame and uses getInfoContents
	 * for the body.
	 */
	private class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View infoView;
		private TextView nameView;
		private TextView occupiedView;
		private TextView emptyView;
		private TextView syncView;

		@SuppressLint("InflateParams")
		MarkerInfoWindowAdapter() {
			LayoutInflater inflater = getLayoutInflater();
			// Inflated without a parent because the map displays it rather than a view hierarchy,
			// hence the InflateParams suppression.
			infoView = inflater.inflate(R.layout.station_map_info, null);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			LatLng latLng = marker.getPosition();

			nameView = (TextView) infoView.findViewById(R.id.textViewStationName);
			occupiedView = (TextView) infoView.findViewById(R.id.textViewOccupiedSpots);
			emptyView = (TextView) infoView.findViewById(R.id.textViewEmptySpots);
			syncView = (TextView) infoView.findViewById(R.id.textViewLastFileSyncDate);

			// Finds the first place at exactly the marker's coordinates; bike stations are listed
			// before pay points, so a bike station wins a shared position.
			for (Place place : StationsMapFragment.this.stations) {
				if (place.latitude == latLng.latitude && place.longitude == latLng.longitude) {
					if (place instanceof BicycleStation) {
						nameView.setText("Statia " + place.name);
						occupiedView.setText("Biciclete disponibile: " + ((BicycleStation) place).occupiedSpots);
						emptyView.setText("Locuri disponibile: " + ((BicycleStation) place).emptySpots);
						syncView.setText("Ultima sincronizare: " +  StationManager.getInstance().getLastSyncText());
						break;
					} else if (place instanceof PaypointStation) {
						nameView.setText(place.name);
						occupiedView.setText(place.address);
						emptyView.setText("");
						syncView.setText(((PaypointStation) place).openingHours);
						break;
					}
				}
			}

			return infoView;
		}

	}

	class MapStationListener implements MainActivity.StationListener {
		@Override
		public void onLoadingStarted() {
			// Shown for the length of a refresh and hidden again in onLoadingFinished whatever the
			// outcome.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFinished(boolean success, List<Place> stations) {
			// A failed or empty result leaves the current places and markers untouched. If the map
			// is not ready yet, the new list is only stored, and the getMapAsync callback draws it
			// later.
			if (success && stations != null && !stations.isEmpty()) {
				StationsMapFragment.this.stations = withPaypoints(stations);
				if (googleMap != null) {
					// Clearing first removes the old markers, so each refresh does not stack
					// duplicates on top of them.
					googleMap.clear();
					addMarkers(googleMap);
				}
			}

			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Bike stations followed by pay points; every marker lookup and addMarkers read this list.
	 */
	private List<Place> stations = new ArrayList<>();
	private MapView mapView;
	private GoogleMap googleMap;
	private ProgressBar progressBar;
	private MapStationListener stationListener;

	public static StationsMapFragment newInstance() {
		return new StationsMapFragment();
	}

	/**
	 * A copy of the bike stations followed by the manager's pay points, so the manager's own list
	 * keeps bike stations only.
	 */
	private static List<Place> withPaypoints(List<Place> bikeStations) {
		// Bike stations come first, which decides which place a coordinate lookup finds when two
		// places share a position.
		List<Place> places = new ArrayList<>(bikeStations);
		places.addAll(StationManager.getInstance().getPaypoints());
		return places;
	}

	private Place findStation(LatLng location) {
		// Matches by exact double equality of latitude and longitude with the marker's position
		// and returns the first hit, or null.
		for (Place place : stations) {
			if (place.latitude == location.latitude && place.longitude == location.longitude) {
				return place;
			}
		}

		return null;
	}

	private void setLocationEnabled(boolean isMyLocationEnabled) {
		// Either fine or coarse permission is enough; before the map is ready, or without either
		// permission, the call does nothing.
		if (googleMap != null) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

				googleMap.setMyLocationEnabled(isMyLocationEnabled);
			}
		}
	}

	private void addMarkers(GoogleMap googleMap) {
		for (Place place : stations) {
			LatLng coordinates = new LatLng(place.latitude, place.longitude);
			MarkerOptions options = new MarkerOptions().position(coordinates).title(place.name);
			// Icon rule for bike stations, checked in order: offline is gray, 0 bikes is red, 1 to
			// 5 is yellow, otherwise the default green. An offline station with 10 bikes is still
			// gray, and an online one with 6 is green.
			if (place instanceof BicycleStation) {
				BicycleStation station = (BicycleStation) place;
				options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_bike_rental_center_green));
				if (station.isOffline()) {
					options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_bike_rental_center_gray));
				} else if (station.occupiedSpots == 0) {
					options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_bike_rental_center_red));
				} else if (station.occupiedSpots <= 5) {
					options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_bike_rental_center_yellow));
				}

			} else if (place instanceof PaypointStation) {
				options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_card_activation));
			}

			googleMap.addMarker(options);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("StationsMapFragment", "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_stations_map, container, false);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		mapView = (MapView) rootView.findViewById(R.id.mapView);
		// MapView needs each lifecycle call forwarded; this one receives the saved state, and
		// onResume, onPause and onDestroyView forward the rest.
		mapView.onCreate(savedInstanceState);
		
		FloatingActionButton facebookButton = (FloatingActionButton) rootView.findViewById(R.id.facebook_fab);
		FloatingActionButton refreshButton = (FloatingActionButton) rootView.findViewById(R.id.refresh_fab);

		stationListener = new MapStationListener();

		// The cast assumes the host is MainActivity; without an activity, neither the station
		// listener nor the refresh button is wired.
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.addStationListener(stationListener);
			// The button only asks the activity to refresh; the new data comes back through
			// MapStationListener.
			refreshButton.setOnClickListener(view -> mainActivity.refreshStations());
		}

		facebookButton.setOnClickListener(v -> {
			Intent facebookIntent;
			// Uses the app page link when the app package is installed; getPackageInfo throws
			// otherwise, and the web page link is used instead.
			try {
				getActivity().getPackageManager()
						.getPackageInfo("com.facebook.katana", 0);
				facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
			} catch (Exception e) {
				facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestudio"));
			}
			startActivity(facebookIntent);
		});

		// Loaded before the map is requested, so the callback's addMarkers draws whatever the
		// manager already holds even if no refresh has happened yet.
		stations = withPaypoints(StationManager.getInstance().getStations());
		
		mapView.getMapAsync(googleMap -> {
			StationsMapFragment.this.googleMap = googleMap;
			// Initializes the maps library before addMarkers uses BitmapDescriptorFactory.
			MapsInitializer.initialize(StationsMapFragment.this.getContext());

			StationsMapFragment.this.googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
			StationsMapFragment.this.googleMap.setOnInfoWindowClickListener(new InfoWindowClickListener());
			StationsMapFragment.this.googleMap.setOnMarkerClickListener(new MarkerClickListener());
			// Starts from a fixed camera target at zoom 14.16 each time the view is created.
			StationsMapFragment.this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition
					.fromLatLngZoom(new LatLng(45.756376, 21.226754), 14.16f)));
			StationsMapFragment.this.googleMap.setBuildingsEnabled(true);

			// For showing a move to my location button
			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Neither permission is held, so both are requested under request id 1 and the
				// answer goes to onRequestBack; until then the my-location layer stays off.
				new Gota.Builder(getActivity())
						.withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
						.requestId(1).setListener(StationsMapFragment.this).check();
			} else {
				StationsMapFragment.this.googleMap.setMyLocationEnabled(true);
			}

			// enable UI elements;
			UiSettings googleMapUISettings = StationsMapFragment.this.googleMap.getUiSettings();
			googleMapUISettings.setZoomControlsEnabled(true);
			googleMapUISettings.setCompassEnabled(true);
			googleMapUISettings.setMapToolbarEnabled(false);
			googleMapUISettings.setMyLocationButtonEnabled(true);
			googleMapUISettings.setIndoorLevelPickerEnabled(false);

			StationsMapFragment.this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// Draws the current place list, which a refresh that finished before the map was ready
			// may already have replaced.
			addMarkers(StationsMapFragment.this.googleMap);
		});

		return rootView;
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onRequestBack(int requestCode, GotaResponse result) {
		// isAllGranted needs both permissions; googleMap is set at this point because the request
		// is only made from inside the map callback.
		if (result.isAllGranted()) {
			googleMap.setMyLocationEnabled(true);
			// Asks for location updates now, rather than at the app's next return to the foreground.
			LocationProvider.getInstance().onBecameForeground();
		}
	}

	/**
	 * Unregisters from the activity so later refresh events no longer reach this fragment.
	 * The map view is destroyed with the fragment's view.
	 */
	@Override
	public void onDestroyView() {
		setLocationEnabled(false);
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			// Each onCreateView makes a new MapStationListener, so without this removal the
			// activity would keep notifying a listener bound to a destroyed view.
			mainActivity.removeStationListener(stationListener);
		}
		mapView.onDestroy();
		super.onDestroyView();
	}

	/**
	 * Called when the fragment is visible to the user and actively running. This
	 * is generally tied to Activity.onResume() of the containing Activity's
	 * lifecycle.
	 */
	@Override
	public void onResume() {
		Log.d("StationsMapFragment", "onResume");
		super.onResume();
		mapView.onResume();
		// Turns the location layer back on after onPause switched it off; it stays off while
		// permission is still missing.
		setLocationEnabled(true);
	}

	/**
	 * Called when the Fragment is no longer resumed. This is generally tied to
	 * Activity.onPause() of the containing Activity's lifecycle.
	 */
	@Override
	public void onPause() {
		Log.d("StationsMapFragment", "onPause");
		// Switches the location layer off while the fragment is not in the foreground; onResume
		// restores it.
		setLocationEnabled(false);
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.d("StationsMapFragment", "onDestroy");
		setLocationEnabled(false);
		super.onDestroy();
	}
}
