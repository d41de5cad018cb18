/*
 * Stand-in for the Camera1 enumerator of the renamed WebRTC layer (org.britevel): it lists one
 * back and one front stand-in camera (Camera1Capturer).
 */
package org.britevel;

public class Camera1Enumerator implements CameraEnumerator {
    private static final String[] DEVICE_NAMES = {"Camera 0, Facing back", "Camera 1, Facing front"};

    private final boolean captureToTexture;
    private boolean needPreviewCallback;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    /**
     * Makes the cameras created afterwards also deliver NV21 preview-callback frames.
     */
    public void setNeedPreviewCallback(boolean needPreviewCallback) {
        this.needPreviewCallback = needPreviewCallback;
    }

    @Override
    public String[] getDeviceNames() {
        return DEVICE_NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName.endsWith("front");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(this, deviceName, eventsHandler, captureToTexture, needPreviewCallback);
    }
}
