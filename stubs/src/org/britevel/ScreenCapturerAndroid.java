/*
 * Stand-in for the screen capturer of the renamed WebRTC layer (org.britevel). There is no
 * MediaProjection or GL here: once started it delivers blank NV21 frames of the asked size at the
 * asked rate on the capture thread.
 */
package org.britevel;

public class ScreenCapturerAndroid extends BlankFrameCapturer {

    @Override
    void deliverFrame(long timestampNs) {
        observer.onFrameCaptured(new VideoFrame(new NV21Buffer(new byte[width * height * 3 / 2], width, height, null),
                0, timestampNs));
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
