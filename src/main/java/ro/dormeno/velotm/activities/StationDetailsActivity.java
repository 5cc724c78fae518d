/*
 * Fills the details screen from a parcelled BicycleStation and, when asked, opens directions to
 * it. Everything shown comes from the launching intent; this screen fetches nothing itself.
 */
package ro.dormeno.velotm.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import ro.dormeno.velotm.R;
import ro.dormeno.velotm.logic.model.BicycleStation;

/**
 * Shows the station passed as the "station" extra. With "directions" set, it also hands the
 * station's coordinates to a maps app for directions.
 */
public class StationDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_details);

		// The station extra is a precondition: without it station is null and the next line
		// throws.
		BicycleStation station = getIntent().getParcelableExtra("station");
		setTitle(station.name);
		((TextView) findViewById(R.id.details_name)).setText(station.name);
		((TextView) findViewById(R.id.details_address)).setText(station.address);
		((TextView) findViewById(R.id.details_bikes)).setText(getString(R.string.details_bikes, station.occupiedSpots));
		((TextView) findViewById(R.id.details_spots)).setText(getString(R.string.details_spots, station.emptySpots));
		((TextView) findViewById(R.id.details_status)).setText(station.status);
		((TextView) findViewById(R.id.details_sync)).setText(station.lastSyncDate);

		// Directions default to off, so a plain launch only shows the details.
		if (getIntent().getBooleanExtra("directions", false)) {
			// For example, latitude 45.75 and longitude 21.22 give daddr=45.75,21.22, the end
			// point of the route.
			Uri directions = Uri.parse("http://maps.google.com/maps?daddr=" + station.latitude + "," + station.longitude);
			startActivity(new Intent(Intent.ACTION_VIEW, directions));
		}
	}
}
