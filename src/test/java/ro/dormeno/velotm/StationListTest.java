/*
 * Robolectric tests that run the station list tab of the main activity, the station details
 * screen, the location provider's foreground-only updates, distance sorting and the parcel round
 * trip of the place models. openList fills the app with the fixture stations and grants fine
 * location. It sends a fix from Gara de Nord through moveTo, then taps the list tab and draws the
 * window until cards appear. The list tests then read card views, badge pixels and the summary
 * counters. The other tests build their activities or models directly and share only the CATEDRALA
 * station and the looper-driven moveTo.
 */
package ro.dormeno.velotm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ro.dormeno.velotm.activities.AboutActivity;
import ro.dormeno.velotm.activities.MainActivity;
import ro.dormeno.velotm.activities.StationDetailsActivity;
import ro.dormeno.velotm.logic.model.BicycleStation;
import ro.dormeno.velotm.logic.model.PaypointStation;
import ro.dormeno.velotm.logic.model.Place;
import ro.dormeno.velotm.util.DistanceComparator;
import ro.dormeno.velotm.util.LocationProvider;

/**
 * The tall screen lets the RecyclerView lay out all four stations as children at once, which the
 * first test needs because only rows on screen get child views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StationListTest {

    /**
     * The phone's fix in openList and the origin of the distance sort; the fixture station of the
     * same name sorts first from here.
     */
    private static final double[] GARA_DE_NORD = {45.750401, 21.207808};

    /**
     * Read back field by field in the parcel test: occupiedSpots 4 shows as "Bikes: 4" and
     * emptySpots 6 as "Free docks: 6" on the details screen, with maxBikes 10, idStatus 1, isValid
     * true, customIsValid false and stationId 2.
     */
    private static final BicycleStation CATEDRALA = new BicycleStation("Catedrala", "Bulevardul Regele Ferdinand",
            45.750637, 21.22419, 4, 6, 10, "2026-12-16T10:00:00", 1, "Functionala", "Online", true, false, 2);

    /** A fix five minutes and more after the last, so that the passive updates' interval lets it through. */
    static void moveTo(double[] latLng) {
        // Advancing the looper's clock also runs whatever is due in that time; without the gap, a
        // second call right after the first would fall inside the interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(latLng[0]);
        here.setLongitude(latLng[1]);
        // Stamped after the clock moved, so each fix is six minutes later than the one before.
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(here);
        // Runs the callbacks the simulated fix posted to the main thread before the caller reads
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the list tab by its tab over the stored stations, with the phone's location at Gara de Nord. */
    private MainActivity openList() throws Exception {
        Fixtures.restore(Fixtures.stationsResponse());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        // Sent after start, when updates are asked for, and before resume, so the first list built
        // can already be ordered from Gara de Nord.
        moveTo(GARA_DE_NORD);
        MainActivity main = controller.resume().visible().get();
        ArrayList<View> tab = new ArrayList<>();
        // Matches the tab by its title text; if no view has that text, tab.get(0) throws.
        main.findViewById(R.id.tabs).findViewsWithText(tab, main.getString(R.string.actvityMain_StationListFragmentTitle), View.FIND_VIEWS_WITH_TEXT);
        Fixtures.tap(tab.get(0));
        // The pager scrolls to the list as frames are drawn, and Robolectric draws none by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The bitmap is dropped; the draw itself is the frame the pager needs.
        drawn(main.getWindow().getDecorView());
        // Waits until the RecyclerView has laid out at least one card.
        Fixtures.idleUntil(() -> list(main).getChildCount() > 0);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.item_list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view drawn into a bitmap of its size, as a frame on screen draws it. */
    private static Bitmap drawn(View view) {
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the card's badge as the screen does and tells whether the given colour shows in it. */
    private static boolean badgeShows(View card, String color) {
        Bitmap bitmap = drawn(card.findViewById(R.id.image_view));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Only an exact ARGB match counts, and parseColor gives full alpha, so blended edge pixels
        // don't match, but one exact pixel is enough.
        return IntStream.of(pixels).anyMatch(pixel -> pixel == Color.parseColor(color));
    }

    /**
     * Native graphics puts real pixels into the bitmaps that badgeShows reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsCardsByDistanceWithBadgesAndTotals() throws Exception {
        MainActivity main = openList();
        RecyclerView list = list(main);
        List<String> names = new ArrayList<>();
        // Children come in layout order, top to bottom, so this is the sorted order on screen.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.title));
        assertEquals(Arrays.asList("Gara de Nord", "Catedrala", "Piata Victoriei", "Piata Unirii"), names);

        // Badge by bikes: 2 red, 4 yellow, 8 green, 0 red.
        assertTrue(badgeShows(list.getChildAt(0), "#C0392B"));
        assertTrue(badgeShows(list.getChildAt(1), "#F4D03F"));
        assertTrue(badgeShows(list.getChildAt(2), "#049372"));
        assertTrue(badgeShows(list.getChildAt(3), "#C0392B"));

        // Three stations in service and one out. Bikes add up as 2 + 4 + 8 + 0 = 14.
        assertEquals("3", text(main.getWindow().getDecorView(), R.id.txtOnStations));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.txtOffStations));
        assertEquals("14", text(main.getWindow().getDecorView(), R.id.txtAvailableBykes));
        assertEquals("28", text(main.getWindow().getDecorView(), R.id.txtEmptySpots));
        // Only checked to be filled in, not for its value.
        assertFalse(text(main.getWindow().getDecorView(), R.id.txtLastUpdateTime).isEmpty());
    }

    @Test
    public void cardShowsItsMapOnDemandAndOpensDetails() throws Exception {
        MainActivity main = openList();
        View card = list(main).getChildAt(0);
        View map = card.findViewById(R.id.mapView);

        // A 1000 ms hold is longer than Android's long-press timeout, so it counts as a long press
        // on the first card, which makes the card show its map.
        Fixtures.press(card, 1000);
        Fixtures.idleUntil(() -> list(main).getChildAt(0).findViewById(R.id.mapView).getVisibility() == View.VISIBLE);
        // Looked up again because the list may rebind its rows after the change, leaving the old
        // references stale.
        card = list(main).getChildAt(0);
        map = card.findViewById(R.id.mapView);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals("Hide details", text(card, R.id.button_details));
        ArrayList<View> pins = new ArrayList<>();
        // Markers are child views of the map view here, so the station's pin is found by its
        // content description.
        map.findViewsWithText(pins, "Gara de Nord", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, pins.size());

        Fixtures.tap(card.findViewById(R.id.button_details));
        // An effectively final copy, since card is reassigned and a lambda cannot capture it.
        View shown = card;
        Fixtures.idleUntil(() -> shown.findViewById(R.id.mapView).getVisibility() == View.GONE);
        assertEquals(View.GONE, list(main).getChildAt(0).findViewById(R.id.mapView).getVisibility());

        Fixtures.tap(list(main).getChildAt(0));
        // getNextStartedActivity removes the intent it returns, so the check after the directions
        // tap sees only the intent that tap started.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(StationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Gara de Nord", details.<BicycleStation>getParcelableExtra("station").name);
        assertFalse(details.getBooleanExtra("directions", false));

        Fixtures.tap(list(main).getChildAt(0).findViewById(R.id.button_directions));
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("directions", false));
    }

    @Test
    public void detailsShowTheStationAndWithDirectionsOpenAMapsApp() {
        // The station goes in as a Parcelable extra under "station".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationDetailsActivity.class).putExtra("station", CATEDRALA);
        StationDetailsActivity details = Robolectric.buildActivity(StationDetailsActivity.class, intent).setup().get();
        View root = details.getWindow().getDecorView();
        assertEquals("Catedrala", text(root, R.id.details_name));
        assertEquals("Bulevardul Regele Ferdinand", text(root, R.id.details_address));
        assertEquals("Bikes: 4", text(root, R.id.details_bikes));
        assertEquals("Free docks: 6", text(root, R.id.details_spots));
        // Without the "directions" extra, the details screen opens no other activity.
        assertNull(shadowOf(details).getNextStartedActivity());

        // The same intent, now with directions, builds a fresh activity.
        intent.putExtra("directions", true);
        details = Robolectric.buildActivity(StationDetailsActivity.class, intent).setup().get();
        Intent maps = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // Only the end of the URI is checked: the station's latitude and longitude.
        assertTrue(maps.getDataString().endsWith("=45.750637,21.22419"));
    }

    @Test
    public void locationFollowsUpdatesOnlyWhileTheAppIsInTheForeground() {
        // Without a location permission no updates are asked for: on a device the request throws.
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // The fix arrives while no permission is held, so no location is kept.
        moveTo(GARA_DE_NORD);
        assertNull(LocationProvider.getInstance().getLastLocation());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Going through the lifecycle again, now with the permission, is what makes the activity
        // ask for updates.
        about.pause().stop().restart().resume();
        moveTo(GARA_DE_NORD);
        // A zero delta is enough because the latitude passes through unchanged.
        assertEquals(GARA_DE_NORD[0], LocationProvider.getInstance().getLastLocation().getLatitude(), 0);
        moveTo(new double[]{CATEDRALA.latitude, CATEDRALA.longitude});
        assertEquals(CATEDRALA.latitude, LocationProvider.getInstance().getLastLocation().getLatitude(), 0);

        // Once stopped, the next fix is ignored and the last location stays at Catedrala.
        about.pause().stop();
        moveTo(new double[]{45.76, 21.23});
        assertEquals(CATEDRALA.latitude, LocationProvider.getInstance().getLastLocation().getLatitude(), 0);
    }

    @Test
    public void distanceOrderAndParcelRoundTrip() {
        // From Gara de Nord, near is off by about 0.0001° latitude and 0.0002° longitude,
        // Catedrala by 0.0002° and 0.0164°, and far by 0.05° and 0.09°, which gives the order
        // near, Catedrala, far.
        Place far = new Place("far", "", Place.PlaceType.Unknown, 45.80, 21.30);
        Place near = new Place("near", "", Place.PlaceType.Unknown, 45.7505, 21.2080);
        List<Place> places = new ArrayList<>(Arrays.asList(far, CATEDRALA, near));
        Collections.sort(places, new DistanceComparator(new LatLng(GARA_DE_NORD[0], GARA_DE_NORD[1])));
        assertEquals(Arrays.asList(near, CATEDRALA, far), places);

        Parcel parcel = Parcel.obtain();
        CATEDRALA.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first written field.
        parcel.setDataPosition(0);
        BicycleStation copy = (BicycleStation) BicycleStation.CREATOR.createFromParcel(parcel);
        // The type comes back as Bicycle though the constructor isn't given one.
        assertEquals(Arrays.asList("Catedrala", "Bulevardul Regele Ferdinand", Place.PlaceType.Bicycle, 45.750637, 21.22419,
                        4, 6, 10, "2026-12-16T10:00:00", 1, "Functionala", "Online", true, false, 2),
                Arrays.asList(copy.name, copy.address, copy.type, copy.latitude, copy.longitude, copy.occupiedSpots,
                        copy.emptySpots, copy.maxBikes, copy.lastSyncDate, copy.idStatus, copy.status, copy.statusType,
                        copy.isValid, copy.customIsValid, copy.stationId));

        // Rewinds so the paypoint is written over the station's data from the start.
        parcel.setDataPosition(0);
        // Arguments: name, empty address, latitude, longitude and opening hours; the type comes
        // out as Paypoint.
        new PaypointStation("Piata 700", "", 45.7561543, 21.2244295, "L-V 06:00 - 21:30").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PaypointStation paypoint = (PaypointStation) PaypointStation.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList("Piata 700", Place.PlaceType.Paypoint, 45.7561543, 21.2244295, "L-V 06:00 - 21:30"),
                Arrays.asList(paypoint.name, paypoint.type, paypoint.latitude, paypoint.longitude, paypoint.openingHours));
    }
}
