/*
 * Tests how StationManager fetches, stores and parses the station list, as seen through
 * MainActivity's listeners and the saved preferences. refresh adds a listener, starts a refresh
 * and idles the main looper until the listener has recorded the start marker, the success flag and
 * the list. The tests then check the snackbar, the stored JSON and what a restarted StationManager
 * restores.
 */
package ro.dormeno.velotm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.dormeno.velotm.activities.MainActivity;
import ro.dormeno.velotm.logic.model.Place;
import ro.dormeno.velotm.logic.station.StationManager;
import ro.dormeno.velotm.util.PreferencesStore;

@RunWith(RobolectricTestRunner.class)
public class StationFetchTest {

    /** Launches MainActivity, asks it to refresh and returns what its station listeners got. */
    private static List<Object> refresh(MainActivity main) throws InterruptedException {
        // Entries arrive as "started", then the Boolean flag, then the list, so three entries mean
        // the load has finished.
        List<Object> got = new ArrayList<>();
        main.addStationListener(new MainActivity.StationListener() {
            @Override
            public void onLoadingStarted() {
                got.add("started");
            }

            @Override
            public void onLoadingFinished(boolean hasSuccess, List<Place> result) {
                got.add(hasSuccess);
                got.add(result);
            }
        });
        main.refreshStations();
        // idleUntil stops after at most 1000 rounds of 10 ms, so a load that never finishes ends
        // the wait instead of hanging the test.
        Fixtures.idleUntil(() -> got.size() >= 3);
        return got;
    }

    @Test
    public void refreshFetchesFromTheServerSavesAndRestoresAtTheNextStart() throws Exception {
        Fixtures.useServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<Object> got = refresh(main);
        assertEquals("started", got.get(0));
        assertEquals(true, got.get(1));
        assertEquals(4, ((List<?>) got.get(2)).size());
        assertEquals("List of stations updated with success!", Fixtures.snackbarText(main.findViewById(R.id.container)));

        PreferencesStore store = PreferencesStore.getInstance();
        assertEquals(4, new JSONObject(store.getStations()).getJSONArray("Data").length());
        // A successful fetch stores its update timestamp along with the response.
        assertTrue(store.getUpdateTimestamp().getTime() > 0);

        // The restart points at another address, so the four stations it reports must come from
        // the stored response.
        StationManager restarted = Fixtures.restart("http://127.0.0.1:9");
        List<Place> restored = restarted.getStations();
        assertEquals(4, restored.size());
    }

    @Test
    public void failedFetchGivesListenersFalseAndAnEmptyList() throws Exception {
        // Restarting against that address first makes the refresh fail, and listeners get false
        // with an empty list, not null.
        Fixtures.restart("http://127.0.0.1:9");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<Object> got = refresh(main);
        assertEquals(false, got.get(1));
        assertTrue(((List<?>) got.get(2)).isEmpty());
        assertEquals("There was a problem while updating stations!", Fixtures.snackbarText(main.findViewById(R.id.container)));
    }

    @Test
    public void parseKeepsRowsBeforeABadRowAndCountsByStatus() throws Exception {
        StationManager all = Fixtures.restore(Fixtures.stationsResponse());
        // The counts come from the four stored stations: three online and one offline, with 14
        // bikes and 28 free spots in total.
        assertEquals(Integer.valueOf(3), all.getOnlineCount());
        assertEquals(Integer.valueOf(1), all.getOfflineCount());
        assertEquals(Integer.valueOf(14), all.getTotalOccupiedSpots());
        assertEquals(Integer.valueOf(28), all.getTotalEmptySpots());

        JSONObject response = new JSONObject(Fixtures.stationsResponse());
        // Without its Notifies field the third row fails to parse. Only the two rows before it are
        // kept, so the row after it is lost as well.
        response.getJSONArray("Data").getJSONObject(2).remove("Notifies");
        assertEquals(2, Fixtures.restore(response.toString()).getStations().size());

        // A response with no Data array restores as an empty list rather than failing.
        assertTrue(Fixtures.restore("{}").getStations().isEmpty());
    }
}
