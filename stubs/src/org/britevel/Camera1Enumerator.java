/*
 * Stand-in for the Camera1 enumerator of the renamed WebRTC layer (org.britevel): it lists one
 * back and one front stand-in camera (Camera1Capturer), which always capture to texture and deliver
 * preview-callback frames, as the SDK asks.
 */
package org.britevel;

public class Camera1Enumerator implements CameraEnumerator {
    private static final String[] DEVICE_NAMES = {"Camera 0, Facing back", "Camera 1, Facing front"};

    public Camera1Enumerator(boolean captureToTexture) {
    }

    public void setNeedPreviewCallback(boolean needPreviewCallback) {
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
        return new Camera1Capturer(this, deviceName, eventsHandler);
    }
}
