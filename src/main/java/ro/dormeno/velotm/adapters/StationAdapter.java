/*
 * Binds a list of places into cards in a RecyclerView, casting each one to BicycleStation: a
 * numbered colored badge, name, address, bike and spot counts, online status and an expandable
 * map. Each station's selected flag holds whether its card is expanded. Long-press and the details
 * button flip that flag and call notifyItemChanged, and the rebind that follows calls
 * setDetailsVisible to show or hide the map. Tapping the card or the directions button starts
 * StationDetailsActivity with the station as the "station" extra. A recycled holder is collapsed,
 * so a reused card opens its map again only if its new station is selected.
 */
package ro.dormeno.velotm.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import ro.dormeno.velotm.R;
import ro.dormeno.velotm.ui.TextDrawable;
import ro.dormeno.velotm.activities.StationDetailsActivity;
import ro.dormeno.velotm.logic.model.BicycleStation;
import ro.dormeno.velotm.logic.model.Place;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {

	/**
	 * Replaced by setStations with the caller's list; every entry must be a BicycleStation, or the
	 * casts in the listeners and in bindStation throw ClassCastException.
	 */
	private List<Place> stations = new ArrayList<>();
	/**
	 * Taken from the RecyclerView; used to start activities and to initialize the maps.
	 */
	private Context context;
	private int selectedPosition = -1;

	public StationAdapter(RecyclerView v) {
		context = v.getContext();

	}

	@Override
	public int getItemCount() {
		return stations.size();
	}

	@Override
	public StationAdapter.StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createStationViewHolder(parent,viewType);
	}

	@Override
	public void onViewRecycled(StationAdapter.StationViewHolder holder) {
		resetHolder(holder);
	}

	@Override
	public void onBindViewHolder(StationAdapter.StationViewHolder holder, int position) {
		bindStation(holder,position);
	}

	@Override
	public void onBindViewHolder(StationAdapter.StationViewHolder holder, int position, List payloads) {
		bindStationWithPayloads(holder,position,payloads);
	}


	class StationViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		TextView locationView;
		ImageView imageView;
		MapView mapView;
		TextView availableBikesView;
		TextView availableSpotsView;
		ImageView statusView;
		Button detailsButton;
		Button directionsButton;

		StationViewHolder(View v) {
			super(v);
			titleView = (TextView) v.findViewById(R.id.title);
			locationView = (TextView) v.findViewById(R.id.location);
			imageView = (ImageView) v.findViewById(R.id.image_view);
			availableBikesView = (TextView) v.findViewById(R.id.number_of_available_bikes);
			availableSpotsView = (TextView) v.findViewById(R.id.number_of_available_spots);
			statusView = (ImageView) v.findViewById(R.id.status);
			mapView = (MapView) v.findViewById(R.id.mapView);
			detailsButton = (Button) v.findViewById(R.id.button_details);
			directionsButton = (Button) v.findViewById(R.id.button_directions);

			// Toggles expansion: notifyItemChanged leads to bindStation, which reads selected and
			// shows or hides the map. Returning true consumes the long-press, so the card's click
			// listener does not also fire.
			v.setOnLongClickListener((View v1) -> {
					int pos = getAdapterPosition();
					// NO_POSITION means the item is being removed or the data changed before
					// layout ran, so the gesture is ignored.
					if (pos == RecyclerView.NO_POSITION) return true;

					BicycleStation station = (BicycleStation) stations.get(pos);
					station.selected = !station.selected;
					StationAdapter.this.notifyItemChanged(pos);
					return true;

			});

			// A plain tap opens the details screen for this station without changing its expanded
			// state.
			v.setOnClickListener((View v1) -> {
					int pos = getAdapterPosition();
					if (pos == RecyclerView.NO_POSITION) return;

					BicycleStation station = (BicycleStation) stations.get(pos);
					Intent intent = new Intent(StationAdapter.this.context, StationDetailsActivity.class);
					intent.putExtra("station", station);
					StationAdapter.this.context.startActivity(intent);

			});

			// Same toggle as the long-press; on rebind the button text switches between the
			// details and hide-details strings.
			detailsButton.setOnClickListener((View v1) -> {
					int pos = getAdapterPosition();
					if (pos == RecyclerView.NO_POSITION) return;

					BicycleStation station = (BicycleStation) stations.get(pos);
					station.selected = !station.selected;
					StationAdapter.this.notifyItemChanged(pos);
			});

			// Same as a card tap, plus a "directions" extra set to true.
			directionsButton.setOnClickListener((View v2) -> {
					int pos = getAdapterPosition();
					if (pos == RecyclerView.NO_POSITION) return;

					BicycleStation station = (BicycleStation) stations.get(pos);
					Intent intent = new Intent(StationAdapter.this.context, StationDetailsActivity.class);
					intent.putExtra("station", station);
					intent.putExtra("directions",true);
					StationAdapter.this.context.startActivity(intent);
			});

			// forward the lifecycle calls to the embedded map
			mapView.onCreate(null);
			mapView.onResume();


		}

		/**
		 * The map is filled asynchronously. The callback reads getLayoutPosition when it runs, so
		 * it pins whichever station the holder shows at that moment, centered at zoom 17. Hiding
		 * only sets the map to GONE; its old pin stays until the next show clears it.
		 */
		void setDetailsVisible(boolean state) {
			if (state) {
				detailsButton.setText(R.string.stations_cardview_btn_hidedetails);
				mapView.setVisibility(View.VISIBLE);
				mapView.getMapAsync(googleMap -> {

						MapsInitializer.initialize(StationAdapter.this.context);
						googleMap.getUiSettings().setZoomControlsEnabled(true);
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						// An index outside the list is caught here, and the map stays without a
						// marker.
						// A pin from an earlier bind is removed first.
						googleMap.clear();
						try {

							BicycleStation station = (BicycleStation) stations.get(getLayoutPosition());
							if (station != null) {
								LatLng placeLocation = new LatLng(station.latitude, station.longitude);
								googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(placeLocation, 17.0f));
								MarkerOptions markerOptions = new MarkerOptions().position(placeLocation).title(station.name);
								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_bike_rental_center_green));

								googleMap.addMarker(markerOptions);
							}

						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
				});
			} else {
				detailsButton.setText(R.string.stations_cardview_btn_details);
				mapView.setVisibility(View.GONE);
			}
		}



	}

	/**
	 * Keeps the given list itself, not a copy. Later changes to that list reach the cards only
	 * after another notify; notifyDataSetChanged rebinds every visible card.
	 */
	public void setStations(List<Place> stations) {
		this.stations = stations;
		this.notifyDataSetChanged();
	}

	/**
	 * Runs on every recycle, so a reused holder starts collapsed until bindStation reapplies its
	 * station's state.
	 */
	public void resetHolder(StationAdapter.StationViewHolder holder) {
		super.onViewRecycled(holder);
		holder.setDetailsVisible(false);
	}

	public void bindStation(StationAdapter.StationViewHolder holder, int pos) {
			BicycleStation station = (BicycleStation) stations.get(pos);
			// Badge color from occupiedSpots: above 5 is green, 3 to 5 is yellow, 0 to 2 is red.
			// For example, 4 gives a yellow badge reading "4".
			int color = Color.parseColor("#C0392B"); // red
			if (station.occupiedSpots > 5) {
				color = Color.parseColor("#049372"); // green
			} else if (station.occupiedSpots > 2) {
				color = Color.parseColor("#F4D03F"); // yellow/orange
			}

			TextDrawable drawable =
					TextDrawable.builder().beginConfig().fontSize(60).withBorder(3).endConfig().build(String.valueOf(station.occupiedSpots), color);
			holder.titleView.setText(station.name);
			holder.locationView.setText(station.address);
			holder.imageView.setImageDrawable(drawable);
			// occupiedSpots is shown as the number of available bikes.
			holder.availableBikesView.setText(String.valueOf(station.occupiedSpots));
			holder.availableSpotsView.setText(String.valueOf(station.emptySpots));

			// Status icon tint: red when isOffline, green otherwise.
			color = Color.parseColor("#C0392B"); // red
			if (!station.isOffline()) {
				color = Color.parseColor("#1BBC9B"); // green
			}
			holder.statusView.setColorFilter(color);

			//keep the state , as for details
			if (station.selected) {
				holder.setDetailsVisible(true);
			} else {
				holder.setDetailsVisible(false);
			}
		}

	/**
	 * RecyclerView's default payload bind calls the two-argument onBindViewHolder, so a payload
	 * update still rebinds the whole card through bindStation.
	 */
	public void bindStationWithPayloads(StationAdapter.StationViewHolder holder, int position, List<Object> payloads) {
		super.onBindViewHolder(holder, position, payloads);
	}


	/**
	 * attachToRoot is false because RecyclerView attaches the card view itself.
	 */
	public StationViewHolder createStationViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_cardview, parent, false);
		return new StationViewHolder(v);
	}

}
