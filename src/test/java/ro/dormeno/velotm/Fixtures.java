package ro.dormeno.velotm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ro.dormeno.velotm.logic.station.StationManager;
import ro.dormeno.velotm.util.PreferencesStore;
import server.StationsServer;

/** Shared steps: the stations stand-in server, stored responses and waiting on the main looper. */
final class Fixtures {
    static final File STATIONS = new File("stubs/server/stations.txt");
    private static HttpServer server;

    /** Restarts StationManager as the app's next start would, fetching from the given base URL. */
    static StationManager restart(String baseUrl) {
        String previous = System.setProperty("velotm.baseUrl", baseUrl);
        StationManager.initialize(RuntimeEnvironment.getApplication());
        System.setProperty("velotm.baseUrl", previous);
        return StationManager.getInstance();
    }

    /** Points StationManager at the stand-in server, started once on a free loopback port. */
    static StationManager useServer() throws IOException {
        if (server == null) server = StationsServer.start(0, STATIONS);
        return restart("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Stores a response as an earlier fetch would, then restarts StationManager from it. */
    static StationManager restore(String response) {
        PreferencesStore.getInstance().saveStations(response);
        return restart(System.getProperty("velotm.baseUrl"));
    }

    static String stationsResponse() throws IOException {
        return StationsServer.readStations(STATIONS);
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Grants what the activity asked for last and answers its request as the framework does. */
    static String[] grantRequested(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[request.requestedPermissions.length]));
        return request.requestedPermissions;
    }

    static void tap(View view) {
        press(view, 0);
    }

    /** Touches the middle of the view as a finger does, at its place in its window, and lifts after the given time. */
    static void press(View view, long holdMillis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String snackbarText(View anyView) {
        TextView text = anyView.getRootView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
