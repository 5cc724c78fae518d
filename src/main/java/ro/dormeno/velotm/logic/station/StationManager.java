/*
 * Keeps the app's single list of bicycle stations and a fixed list of paypoints, and refreshes the
 * stations from the server. On creation it parses the station JSON cached in PreferencesStore.
 * fetchStations posts through the app's Volley queue, then on success replaces the list, caches
 * the raw response and reports to each RefreshListener. initialize must run before getInstance,
 * which otherwise returns null.
 */
package ro.dormeno.velotm.logic.station;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

import ro.dormeno.velotm.Application;
import ro.dormeno.velotm.util.DistanceComparator;
import ro.dormeno.velotm.util.LocationProvider;
import ro.dormeno.velotm.util.PreferencesStore;
import ro.dormeno.velotm.logic.model.BicycleStation;
import ro.dormeno.velotm.logic.model.PaypointStation;
import ro.dormeno.velotm.logic.model.Place;

public class StationManager {
    private List<RefreshListener> listeners = new ArrayList<RefreshListener>();
    private List<Place> stations = new ArrayList<Place>();
    private List<Place> paypoints = new ArrayList<Place>();
    /**
     * The velotm.baseUrl system property overrides the server root; request paths are appended to
     * it.
     */
    private String baseUrl = System.getProperty("velotm.baseUrl", "http://velotm.ro");
    private PreferencesStore store;

    public static StationManager getInstance() {
        return StationManager.InstanceHolder.instance;
    }
    /**
     * If reading or parsing the cache throws JSONException or NullPointerException, the error is
     * printed and stations stays empty until a fetch succeeds; paypoints are filled either way.
     */
    private StationManager() {
        store = PreferencesStore.getInstance();
        String stations = store.getStations();

        try {
            JSONObject stationResponse = new JSONObject(stations);
            parseStations(stationResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        initPaypoints();
    }
    public static void initialize(Context appContext) {
        StationManager.InstanceHolder.createInstance(appContext);
    }
    private static class InstanceHolder {

        static StationManager instance;

        private synchronized static void createInstance(Context appContext) {
            instance = new StationManager();
        }
    }
    /**
     * Builds a fresh list and swaps it in, so a list returned by an earlier getStations keeps its
     * old contents. The first missing or mistyped key ends the loop, and the rows before it are
     * kept: if the third row lacks Latitude, the list holds two stations.
     */
    private void parseStations(JSONObject stationResponse) {
        ArrayList<Place> temp = new ArrayList<Place>();
        try {
            JSONArray stations = stationResponse.getJSONArray("Data");
            for (int i = 0; i < stations.length(); i++) {
                JSONObject row = stations.getJSONObject(i);
                String stationName = row.getString("StationName");
                String address = row.getString("Address");
                int occupiedSpots = row.getInt("OcuppiedSpots");
                int emptySpots = row.getInt("EmptySpots");
                int maxBikes = row.getInt("MaximumNumberOfBikes");
                String lastSyncDate = row.getString("LastSyncDate");
                int idStatus = row.getInt("IdStatus");
                String status = row.getString("Status");
                String statusType = row.getString("StatusType");
                double latitude = row.getDouble("Latitude");
                double longitude = row.getDouble("Longitude");
                boolean isValid = row.getBoolean("IsValid");
                boolean customIsValid = row.getBoolean("CustomIsValid");
                // The result is discarded, but a row without a Notifies array still stops parsing
                // there.
                row.getJSONArray("Notifies");
                int stationId = row.getInt("Id");

                BicycleStation station = new BicycleStation(stationName, address, latitude,
                        longitude,occupiedSpots, emptySpots, maxBikes, lastSyncDate, idStatus,
                        status, statusType, isValid, customIsValid, stationId);
                temp.add(station);
            }
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "JSON EXCEPTION: " + e.getLocalizedMessage());
        }
        this.stations = temp;
    }

    /**
     * Nine hard-coded paypoints with empty addresses that are never fetched or cached.
     */
    private void initPaypoints() {
        List<Place> temp = new ArrayList<Place>();
        temp.add(new PaypointStation("Take Ionescu", "", new LatLng(45.7621, 21.245927), "L-D 06:00 - 21:30"));
        temp.add(new PaypointStation("Piata 700", "", new LatLng(45.7561543, 21.2244295), "L-V 06:00 - 21:30"));
        temp.add(new PaypointStation("AEM", "", new LatLng(45.734019, 21.259014), "L-V 06:00 - 21:30"));
        temp.add(new PaypointStation("Torontalului", "", new LatLng(45.769251, 21.219846), "L-V 06:00 - 21:30"));
        temp.add(new PaypointStation("Sagului", "", new LatLng(45.722539, 21.200591), "L-V 06:00 - 21:30"));
        temp.add(new PaypointStation("Lipovei", "", new LatLng(45.776860, 21.233396), "L-V 06:00 - 21:30"));
        temp.add(new PaypointStation("Cluj", "", new LatLng(45.743758, 21.236901), "L-V 06:00 - 21:30"));
        temp.add(new PaypointStation("Dambovita", "", new LatLng(45.740085, 21.196235), "L-V 06:00 - 21:30"));
        temp.add(new PaypointStation("Economu", "", new LatLng(45.765393, 21.260331), "L-V 06:00 - 21:30"));
        paypoints = temp;
    }
    public void removeListener(RefreshListener listener) {
        listeners.remove(listener);
    }
    /**
     * Returns once the request is queued, after every listener has had onRefreshStarted;
     * onRefreshFinished arrives later with true or false.
     */
    public void fetchStations() {
        for (RefreshListener l : listeners) l.onRefreshStarted();
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, baseUrl + "/Station/Read?sort=&group=&filter=&StationName=&Address=&OcuppiedSpots=0&EmptySpots=0&MaximumNumberOfBikes=0&LastSyncDate=&IdStatus=0&Status=&StatusType=&Latitude=0&Longitude=0&IsValid=true&CustomIsValid=false&Id=0", new JSONObject(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // toString(4) can throw JSONException; if it does, parsing and caching
                            // are skipped and listeners get false.
                            VolleyLog.v("Response:%n %s", response.toString(4));
                            parseStations(response);
                            store.saveStations(response.toString());
                            for (RefreshListener l : listeners) l.onRefreshFinished(true);
                        } catch (JSONException e) {
                            for (RefreshListener l : listeners) l.onRefreshFinished(false);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                        for (RefreshListener l : listeners) l.onRefreshFinished(false);
                    }
                });

        Application.getInstance().addToRequestQueue(jsonObjRequest);
    }

    public void addListener(RefreshListener listener) {
        listeners.add(listener);
    }
    /**
     * An empty list starts a fetch and is returned at once, still empty. Otherwise the shared list
     * is sorted in place by distance from the last location, which also reorders it for other
     * holders. With no location, the previous order is kept.
     */
    public List<Place> getStations() {
        if (stations.isEmpty()) {
            fetchStations();
            return stations;
        }
        Location lastLocation = LocationProvider.getInstance().getLastLocation();
        if (lastLocation != null) {
            double lat = lastLocation.getLatitude();
            double lng = lastLocation.getLongitude();
            LatLng latLng = new LatLng(lat, lng);
            Collections.sort(stations, new DistanceComparator(latLng));
        }
        return stations;
    }
    public List<Place> getPaypoints() {
        return paypoints;
    }
    public Date getLastSyncDate() {
        return store.getUpdateTimestamp();
    }
    /**
     * Formats the PreferencesStore timestamp, not any station's lastSyncDate, as relative text
     * such as "5 minutes ago".
     */
    public String getLastSyncText() {
        PrettyTime prettyTime = new PrettyTime();
        return prettyTime.format(getLastSyncDate());
    }
    public Integer getOnlineCount() {
        Integer onlineCount = 0;
        for (Place place : stations) {
            // The cast holds because parseStations adds only BicycleStation objects; the online
            // and offline counts add up to the list size.
            BicycleStation station = (BicycleStation) place;
            if (!station.statusType.equals("Offline")) onlineCount++;
        }
        return onlineCount;
    }
    public Integer getOfflineCount() {
        Integer offlineCount = 0;
        for (Place place : stations) {
            BicycleStation station = (BicycleStation) place;
            if (station.statusType.equals("Offline")) offlineCount++;
        }
        return offlineCount;
    }
    /**
     * Offline stations are included in the sum; an empty list gives 0.
     */
    public Integer getTotalOccupiedSpots() {
        Integer result = 0;
        for (Place place : stations) {
            BicycleStation station = (BicycleStation) place;
            result += station.occupiedSpots;
        }
        return result;
    }
    public Integer getTotalEmptySpots() {
        Integer result = 0;
        for (Place place : stations) {
            BicycleStation station = (BicycleStation) place;
            result += station.emptySpots;
        }
        return result;
    }

    public interface RefreshListener {
        void onRefreshStarted();
        void onRefreshFinished(boolean success);
    }
}
