package com.qiniu.droid.rtc.media;

import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.qos.PlatformEvent;

import org.britevel.CameraVideoCapturer;

/**
 * Handles the switch result: reports to the native side first, then calls the optional callback.
 */
public final class MediaSettings$1 implements CameraVideoCapturer.CameraSwitchHandler {
    final MediaSettings this$0;

    final QNCameraSwitchResultCallback val$callback;

    public MediaSettings$1(MediaSettings source, QNCameraSwitchResultCallback callback) {
        this.this$0 = source;
        this.val$callback = callback;
    }

    @Override
    public final void onCameraSwitchDone(boolean isFrontCamera) {
        // Recorded as a DeviceChanged event named "Front" or "Back".
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.DeviceChanged,
                new PlatformEvent.EventDeviceChanged(0, isFrontCamera ? "Front" : "Back"));
        QNCameraSwitchResultCallback callback = this.val$callback;
        if (callback != null) {
            callback.onSwitched(isFrontCamera);
        }
    }

    @Override
    public final void onCameraSwitchError(String errorDescription) {
        // Switch failures share code 23001 with camera errors.
        QNRTCNative.platformErrorHappened(new PlatformEvent.EventSDKError(23001, errorDescription));
        QNCameraSwitchResultCallback callback = this.val$callback;
        if (callback != null) {
            callback.onError(errorDescription);
        }
    }
}
