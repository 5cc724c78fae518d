/*
 * Wraps a private SharedPreferences file that holds the stations string, the time it was saved and
 * the tutorial flag. The single instance, created by init and returned by getInstance, listens to
 * its own file and passes each changed key to every registered StationListener that says it is
 * interested. getInstance returns null before init.
 */
package ro.dormeno.velotm.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreferencesStore implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences preferences;

    private List<StationListener> stationListeners;

    public static PreferencesStore getInstance() {
        return Holder.instance;
    }

    public static void init(Context context) {
        Holder.create(context);
    }

    public PreferencesStore(Context context) {
        preferences = context.getSharedPreferences("velotmprefferences", Context.MODE_PRIVATE);

        // SharedPreferences keeps change listeners weakly, so notifications depend on this
        // instance staying referenced; the Holder keeps it referenced.
        preferences.registerOnSharedPreferenceChangeListener(this);

        stationListeners = new ArrayList<>();
    }

    public void saveStations(String stations) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        // The timestamp and stations string are saved in one apply, so both change together.
        // Key.toString() is the enum's default, the constant name such as "Stations", not the
        // value field.
        preferencesEditor.putLong(Key.UpdateTimestamp.toString(), System.currentTimeMillis());
        preferencesEditor.putString(Key.Stations.toString(), stations);
        preferencesEditor.apply();

    }

    public void saveTutorialShown(boolean shown) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean(Key.Tutorial.toString(), shown);
        preferencesEditor.apply();
    }

    public String getStations() {
        // Null until saveStations has run once.
        return preferences.getString(Key.Stations.toString(), null);
    }

    public Date getUpdateTimestamp() {
        long timestamp = preferences.getLong(Key.UpdateTimestamp.toString(), 0);
        // A missing timestamp reads as 0, which becomes the Unix epoch rather than null.
        return new Date(timestamp);
    }

    public boolean isTutorialShown() {
        // Defaults to true when never saved, which WelcomeActivity reads as "intro not yet seen".
        return preferences.getBoolean(Key.Tutorial.toString(), true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key passed on is the stored key name, such as "Stations", so listeners must match
        // against that.
        for (StationListener listener : stationListeners) {
            if (listener.isInterestedIn(key)) {
                listener.onStationsChanged(key);
            }
        }
    }

    private static class Holder {
        private static PreferencesStore instance;

        private synchronized static void create(Context context) {
            instance = new PreferencesStore(context);
        }
    }

    /**
     * Keys are stored by their constant names through toString(); the strings passed to the
     * constructor are not what the file uses.
     */
    public enum Key {
        Stations("stations"),
        UpdateTimestamp("stationstimestamp"),
        Tutorial("tutorial");

        private String value;

        Key(String value) {
            this.value = value;
        }
    }

    public interface StationListener {
        boolean isInterestedIn(String key);

        void onStationsChanged(String key);
    }
}
