/*
 * Stand-in for the screen capturer of the renamed WebRTC layer (org.britevel). There is no
 * MediaProjection or GL here: once started it delivers blank NV21 frames of the asked size at the
 * asked rate on the capture thread.
 */
package org.britevel;

public class ScreenCapturerAndroid extends BlankFrameCapturer {

    @Override
    void onStarting() {
    }

    @Override
    void onStopped() {
    }

    @Override
    void deliverFrame(long timestampNs) {
        VideoFrame frame = new VideoFrame(new NV21Buffer(new byte[width * height * 3 / 2], width, height, null), 0,
                timestampNs);
        observer.onFrameCaptured(frame);
        frame.release();
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
