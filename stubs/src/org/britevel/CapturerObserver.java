/*
 * Stand-in for the capturer observer interface of the renamed WebRTC layer (org.britevel), with
 * the fork's extra stop call made on the capture thread.
 */
package org.britevel;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    /**
     * Called on the capture thread after capture stops, so that GL objects can be freed there.
     */
    void onCapturerStoppedInCapturerThread();

    void onFrameCaptured(VideoFrame frame);
}
