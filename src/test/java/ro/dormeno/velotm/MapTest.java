/*
 * Robolectric tests of the stations map in MainActivity: marker icons by station state, the info
 * window and the tap through to details, the refresh button, the my-location layer and the
 * Facebook button. Each test seeds stations through Fixtures, either from a stored response or
 * from the stations server. openMap then builds the activity, finds the map fragment's MapView and
 * idles the main looper until the GoogleMap is ready. Markers are located as views by their
 * content description and tapped like a finger would tap them.
 */
package ro.dormeno.velotm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ro.dormeno.velotm.activities.MainActivity;
import ro.dormeno.velotm.activities.StationDetailsActivity;
import ro.dormeno.velotm.fragments.StationsMapFragment;
import ro.dormeno.velotm.logic.model.BicycleStation;
import ro.dormeno.velotm.logic.model.Place;
import ro.dormeno.velotm.logic.station.StationManager;
import ro.dormeno.velotm.util.LocationProvider;

/**
 * The 1000dp height and native graphics mode give the map and its markers real sizes and
 * positions, which Fixtures.tap needs in order to hit the middle of a view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    private MainActivity main;
    private MapView mapView;
    private GoogleMap map;

    /**
     * map stays null until getMapAsync calls back on the main looper, hence the idle loop. mapView
     * is only set if a StationsMapFragment is attached.
     */
    private void openMap() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StationsMapFragment) mapView = fragment.getView().findViewById(R.id.mapView);
        }
        mapView.getMapAsync(ready -> map = ready);
        Fixtures.idleUntil(() -> map != null);
    }

    /**
     * Matching uses content description rather than visible text; an empty list means the map has
     * no marker with that title.
     */
    private ArrayList<View> markers(String title) {
        ArrayList<View> found = new ArrayList<>();
        mapView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    /**
     * Returns the mipmap resource that the first matching marker's image was created from, which
     * tells the pin colour.
     */
    private int icon(String title) {
        return shadowOf(((ImageView) markers(title).get(0)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Info window views live inside the MapView, so they are looked up there rather than in the
     * activity.
     */
    private String info(int id) {
        return ((TextView) mapView.findViewById(id)).getText().toString();
    }

    @Test
    public void markersInfoWindowsAndDetails() throws Exception {
        // The permission is granted up front here, unlike the test that answers the permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Fixtures.restore(Fixtures.stationsResponse());
        openMap();
        // Each of the four stations gets a pin colour by its state in the stored response. The
        // nine paypoints all use the card-activation pin but are not counted among the stations.
        assertEquals(R.mipmap.pin_bike_rental_center_green, icon("Piata Victoriei"));
        assertEquals(R.mipmap.pin_bike_rental_center_yellow, icon("Catedrala"));
        assertEquals(R.mipmap.pin_bike_rental_center_red, icon("Piata Unirii"));
        assertEquals(R.mipmap.pin_bike_rental_center_gray, icon("Gara de Nord"));
        for (String paypoint : new String[]{"Take Ionescu", "Piata 700", "AEM", "Torontalului", "Sagului", "Lipovei", "Cluj", "Dambovita", "Economu"}) {
            assertEquals(R.mipmap.pin_card_activation, icon(paypoint));
        }
        assertEquals(4, StationManager.getInstance().getStations().size());

        // Tapping a marker centres the camera on the station with zoom 15.5 and tilt 40, and opens
        // its info window showing the counts from the response.
        Fixtures.tap(markers("Catedrala").get(0));
        assertEquals(45.750637, map.getCameraPosition().target.latitude, 0);
        assertEquals(15.5f, map.getCameraPosition().zoom, 0);
        assertEquals(40f, map.getCameraPosition().tilt, 0);
        assertEquals("Statia Catedrala", info(R.id.textViewStationName));
        assertEquals("Biciclete disponibile: 4", info(R.id.textViewOccupiedSpots));
        assertEquals("Locuri disponibile: 6", info(R.id.textViewEmptySpots));
        assertTrue(info(R.id.textViewLastFileSyncDate).startsWith("Ultima sincronizare: "));

        // The info window's root is the name view's parent. Tapping it starts
        // StationDetailsActivity with the tapped station parcelled as the extra.
        Fixtures.tap((View) mapView.findViewById(R.id.textViewStationName).getParent());
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(StationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Catedrala", details.<BicycleStation>getParcelableExtra("station").name);

        // A paypoint's info window has an empty spots line and its opening hours in the sync-date
        // line, and tapping it starts no activity.
        Fixtures.tap(markers("Piata 700").get(0));
        assertEquals("Piata 700", info(R.id.textViewStationName));
        assertEquals("", info(R.id.textViewEmptySpots));
        assertEquals("L-V 06:00 - 21:30", info(R.id.textViewLastFileSyncDate));
        Fixtures.tap((View) mapView.findViewById(R.id.textViewStationName).getParent());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void refreshButtonFetchesAndReplacesTheMarkers() throws Exception {
        // Index 3 is removed before index 2 so that index 2 still names the original third row.
        // The stored response then keeps only the first two stations, and Gara de Nord has no
        // marker until the server's full list arrives.
        JSONObject firstTwo = new JSONObject(Fixtures.stationsResponse());
        firstTwo.getJSONArray("Data").remove(3);
        firstTwo.getJSONArray("Data").remove(2);
        Fixtures.restore(firstTwo.toString());
        Fixtures.useServer();
        openMap();
        assertTrue(markers("Gara de Nord").isEmpty());

        // The stand-in server can answer within the tap's own looper turn: look at the bar when loading starts.
        int[] progressWhileLoading = {-1};
        main.addStationListener(new MainActivity.StationListener() {
            public void onLoadingStarted() {
                progressWhileLoading[0] = main.findViewById(R.id.progressBar).getVisibility();
            }

            public void onLoadingFinished(boolean success, List<Place> stations) {
            }
        });
        Fixtures.tap(main.findViewById(R.id.refresh_fab));
        assertEquals(View.VISIBLE, progressWhileLoading[0]);
        // Afterwards each title has exactly one marker, so a refresh replaces the old markers
        // instead of adding to them, and the bar is hidden again as INVISIBLE.
        Fixtures.idleUntil(() -> !markers("Gara de Nord").isEmpty());
        assertEquals(1, markers("Gara de Nord").size());
        assertEquals(1, markers("Catedrala").size());
        assertEquals(1, markers("Lipovei").size());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void myLocationIsOnWhenLocationIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openMap();
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void myLocationIsOnOnceTheAskedPermissionIsGranted() throws Exception {
        // Without a grant the layer starts off. grantRequested answers the activity's pending
        // request, and that answer alone turns the layer on.
        openMap();
        assertFalse(map.isMyLocationEnabled());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, Fixtures.grantRequested(main)[0]);
        assertTrue(map.isMyLocationEnabled());
        // After the grant, the position given to StationListTest.moveTo is what LocationProvider
        // reports as its last location.
        StationListTest.moveTo(new double[]{45.7563, 21.2267});
        assertEquals(45.7563, LocationProvider.getInstance().getLastLocation().getLatitude(), 0);
    }

    @Test
    public void facebookButtonOpensTheAppWhenInstalledElseTheWebPage() throws Exception {
        // Saved stations: no fetch at the start, whose message would cover the buttons for a while.
        Fixtures.restore(Fixtures.stationsResponse());
        openMap();
        Fixtures.tap(main.findViewById(R.id.facebook_fab));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(facebook);
        Fixtures.tap(main.findViewById(R.id.facebook_fab));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("fb://page/"));
    }
}
