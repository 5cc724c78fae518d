/*
 * Turns activity start and stop callbacks into foreground and background events for one listener,
 * by counting activities that are started and not yet stopped. Only the start and stop callbacks
 * change the count; the other callbacks do nothing.
 */
package ro.dormeno.velotm.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities: the first one started brings the app to the foreground, the last
 * one stopped sends it to the background.
 */
public class ApplicationStateProvider implements Application.ActivityLifecycleCallbacks {

    private final ForegroundListener listener;
    private int startedActivities;

    public ApplicationStateProvider(ForegroundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value, so only the step from 0 to 1 reports foreground.
        // Moving between activities starts the new one before the old one stops, which keeps the
        // count above zero.
        if (startedActivities++ == 0) listener.onBecameForeground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new value, so only the step from 1 to 0 reports background.
        if (--startedActivities == 0) listener.onBecameBackground();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface ForegroundListener {
        void onBecameForeground();

        void onBecameBackground();
    }
}
