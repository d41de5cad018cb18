/*
 * Stand-in for the shaded Google Play services availability check, which no public registry serves.
 * The host has no Play services, so the answer is 1 (missing) until a test sets another with
 * setResultCode; 0 means available.
 */
package shaded.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private volatile int resultCode = 1;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
