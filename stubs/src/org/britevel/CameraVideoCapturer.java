/*
 * Stand-in for the camera capturer interface of the renamed WebRTC layer (org.britevel), with the
 * fork's torch, mirror, focus, exposure and zoom controls.
 */
package org.britevel;

import java.util.List;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        /**
         * Returns the indexes {resolution, frame rate} to capture with, or null to keep the
         * requested format.
         */
        int[] onCameraOpened(List<Size> resolutions, List<Integer> frameRates);

        void onFirstFrameAvailable(Size resolution);

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    /**
     * Frames and capture events go to this observer instead of the one given to initialize.
     */
    void setCaptureListener(CapturerObserver observer);

    void setMirror(boolean mirror);

    boolean turnLight(boolean on);

    void manualFocus(float x, float y, int viewWidth, int viewHeight);

    void setExposureCompensation(int value);

    int getMaxExposureCompensation();

    int getMinExposureCompensation();

    /**
     * Sets the zoom by its index in getZoomRatios().
     */
    void setZoom(int index);

    /**
     * Zoom ratios in hundredths (150 is 1.5x).
     */
    List<Integer> getZoomRatios();
}
