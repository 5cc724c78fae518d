/*
 * Keeps the most recent device location for the app in a single instance. init must run before
 * getInstance, which returns null until then. The constructor seeds the value from the passive
 * provider's last known fix when either location permission is held. The foreground and background
 * callbacks start and stop passive updates, and each update overwrites the value that
 * getLastLocation returns.
 */
package ro.dormeno.velotm.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class LocationProvider implements ApplicationStateProvider.ForegroundListener {

    private Context context;

    private LocationUpdateListener locationListener;

    private Location lastLocation;

    LocationProvider(Context context) {
        this.context = context;
        this.locationListener = new LocationUpdateListener();
        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // The last known fix is read only with fine or coarse permission granted. Otherwise, or
        // when no fix is cached, lastLocation stays null.
        if (locationManager != null && (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
            this.lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    }

    public static void init(Context context) {
        Holder.create(context);
    }

    /**
     * Returns null until init has been called.
     */
    public static LocationProvider getInstance() {
        return Holder.instance;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onBecameForeground() {
        Log.d("here", "onBecameForeground");
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The passive provider only delivers fixes that other requests produce. Updates come at
        // most every 300000 ms (5 minutes) and only after 100 m of movement.
        // Without fine or coarse location granted nothing is requested, since the request would
        // throw SecurityException.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 300000l, 100, locationListener);
    }

    @Override
    public void onBecameBackground() {
        Log.d("here", "onBecameBackground");
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // removeUpdates is called even if updates were never requested, for example when
        // permission was denied.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * May return null when there is no permission and no fix has arrived yet; callers must handle
     * that case.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    private static class Holder {
        private static LocationProvider instance;

        private synchronized static void create(Context context) {
            // Each init call builds a new provider and reads the last known fix again.
            instance = new LocationProvider(context);
        }
    }

    /**
     * An inner (non-static) class, so that callbacks can write to the enclosing provider's
     * lastLocation.
     */
    private class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            Log.d("here", "onLocationChanged");

            // This replaces the cached fix with no check of accuracy or age.
            LocationProvider.this.lastLocation = location;
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Log.d("here", "onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String s) {
            Log.d("here", "onProviderEnabled s:" + s);
        }

        @Override
        public void onProviderDisabled(String s) {
            Log.d("here", "onProviderDisabled s:" + s);
        }
    }
}
