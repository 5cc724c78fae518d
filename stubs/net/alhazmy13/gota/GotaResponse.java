// Stand-in for Gota's GotaResponse (see README: stubs/): the outcome of one permission check.
package net.alhazmy13.gota;

import android.content.pm.PackageManager;

public class GotaResponse {
    private final int[] grantResults;

    GotaResponse(int[] grantResults) {
        this.grantResults = grantResults;
    }

    public boolean isAllGranted() {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return grantResults.length > 0;
    }
}
