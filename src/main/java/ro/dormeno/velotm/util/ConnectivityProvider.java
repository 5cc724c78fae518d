/*
 * Holds the system ConnectivityManager in a single instance that init builds from the context it
 * is given.
 */
package ro.dormeno.velotm.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectivityProvider {

    private ConnectivityManager connectivityManager;

    public ConnectivityProvider(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void init(Context context) {
        Holder.create(context);
    }

    private static class Holder {

        private static ConnectivityProvider instance;

        /**
         * Synchronized so that two concurrent init calls do not interleave; each call replaces the
         * stored instance.
         */
        private synchronized static void create(Context context) {
            instance = new ConnectivityProvider(context);
        }
    }
}
