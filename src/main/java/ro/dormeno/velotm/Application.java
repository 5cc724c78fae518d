/*
 * Sets up the process-wide helpers once when the process starts, and gives the rest of the app the
 * application object and one shared Volley queue. onCreate stores the instance first. It then
 * initialises the preference store, connectivity, location and the station manager, in that order.
 * Last, it registers a lifecycle counter that reports foreground and background changes to the
 * location provider.
 */
package ro.dormeno.velotm;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import ro.dormeno.velotm.logic.station.StationManager;
import ro.dormeno.velotm.util.ApplicationStateProvider;
import ro.dormeno.velotm.util.ConnectivityProvider;
import ro.dormeno.velotm.util.LocationProvider;
import ro.dormeno.velotm.util.PreferencesStore;

/**
 * App singleton: starts the process-wide providers and holds the one Volley request queue.
 */
public class Application extends android.app.Application {

    /**
     * Set in onCreate and null until then, so getInstance returns null if it is called before the
     * application is created.
     */
    private static Application instance;

    private RequestQueue requestQueue;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // StationManager restores its stations from PreferencesStore, so the store comes first.
        PreferencesStore.init(this);
        ConnectivityProvider.init(this);
        LocationProvider.init(this);
        StationManager.initialize(this);
        // LocationProvider must already be initialised here, because its instance becomes the
        // listener for foreground and background changes.
        registerActivityLifecycleCallbacks(new ApplicationStateProvider(LocationProvider.getInstance()));
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is built on the first request and reused for every later one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }
}
