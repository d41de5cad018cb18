/*
 * Stand-in for the camera enumerator interface of the renamed WebRTC layer (org.britevel).
 */
package org.britevel;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
