package com.qiniu.droid.rtc.media;

import com.qiniu.droid.rtc.QNScreenVideoTrack;
import com.qiniu.droid.rtc.capture.screen.ScreenCapturerFactory;

import org.britevel.VideoCapturer;

/**
 * 屏幕视频源
 */
public final class ScreenVideoSource extends RTCVideoTrackSource {
    /**
     * Created once and reused. It stays null where screen capture is unsupported, so startCapture
     * logs a failed start.
     */
    private VideoCapturer screenCapturer;

    @Override
    final VideoCapturer createCapturer() {
        if (screenCapturer != null) {
            return screenCapturer;
        }
        if (QNScreenVideoTrack.isScreenCaptureSupported()) {
            screenCapturer = ScreenCapturerFactory.create();
        }

        return screenCapturer;
    }

    @Override
    public final void release() {
        super.release();
        // Cleared so the next createCapturer makes a new capturer.
        if (screenCapturer != null) {
            screenCapturer.dispose();
            screenCapturer = null;
        }
    }
}
