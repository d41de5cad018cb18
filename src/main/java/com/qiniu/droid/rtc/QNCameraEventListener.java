package com.qiniu.droid.rtc;

import org.britevel.Size;

import java.util.List;

/**
 * Camera events of a camera track. Calls arrive on the capture thread.
 */
public interface QNCameraEventListener {
    /**
     * The camera is open. Returns the indexes {resolution, frame rate} to capture with, or null to
     * keep the requested format.
     */
    int[] onCameraOpened(List<Size> resolutions, List<Integer> frameRates);

    /**
     * These arrive on the capture thread, so UI work must be posted to the main thread.
     */
    void onCaptureStarted();

    void onCaptureStopped();

    /**
     * 23001 for a camera error, 23002 when the camera was taken by another app.
     */
    void onError(int errorCode, String errorMessage);

    /**
     * The image given to pushImage could not be used (code 25004).
     */
    void onPushImageError(int errorCode, String errorMessage);
}
