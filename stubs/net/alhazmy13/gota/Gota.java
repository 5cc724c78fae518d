// Stand-in for Gota (see README: stubs/): checks the permissions, asks for the missing ones
// through a headless fragment and hands the outcome to the listener with the request id.
package net.alhazmy13.gota;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Gota {

    public interface OnRequestPermissionsBack {
        void onRequestBack(int requestId, GotaResponse response);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private String[] permissions = new String[0];
        private int requestId;
        private OnRequestPermissionsBack listener;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder withPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder requestId(int requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setListener(OnRequestPermissionsBack listener) {
            this.listener = listener;
            return this;
        }

        public void check() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                int[] granted = new int[permissions.length];
                listener.onRequestBack(requestId, new GotaResponse(granted));
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.listener = listener;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "gota").commitNow();
            fragment.requestPermissions(missing.toArray(new String[0]), requestId);
        }
    }

    /**
     * Receives the answer to the permission request and removes itself.
     */
    public static class RequestFragment extends Fragment {
        private OnRequestPermissionsBack listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (listener != null) listener.onRequestBack(requestCode, new GotaResponse(grantResults));
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
