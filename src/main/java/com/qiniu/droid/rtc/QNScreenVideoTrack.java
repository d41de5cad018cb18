package com.qiniu.droid.rtc;

import android.os.Build;

/**
 * Local video track captured from the screen.
 */
public interface QNScreenVideoTrack extends QNLocalVideoTrack {

    /**
     * Screen capture needs MediaProjection, available from Android 5.0.
     */
    static boolean isScreenCaptureSupported() {
        // LOLLIPOP is API level 21, so devices at API 20 or lower report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
