/*
 * Non-instantiable factory; each create() call returns a new screen capturer.
 */
package com.qiniu.droid.rtc.capture.screen;

import org.britevel.ScreenCapturerAndroid;
import org.britevel.VideoCapturer;

public final class ScreenCapturerFactory {

    private ScreenCapturerFactory() {
    }

    public static VideoCapturer create() {
        return new ScreenCapturerAndroid();
    }
}
