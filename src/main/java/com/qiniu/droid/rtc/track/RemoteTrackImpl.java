/*
 * Base for remote tracks: reports whether the track is subscribed and lets one info-change
 * listener be registered at a time. The listener is wrapped so its callbacks are posted to the
 * main thread, and the handle returned by native registration is kept to unregister it when it is
 * replaced or in destroy. Methods that touch the native track are synchronized on the track and
 * only log, or return false, when no native track exists.
 */
package com.qiniu.droid.rtc.track;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNTrackInfoChangedListener;
import com.qiniu.droid.rtc.QNTrackProfile;

/**
 * RTC内部实现定义的 RemoteTrack 类
 */
public class RemoteTrackImpl extends TrackImpl implements QNRemoteTrack {
    /**
     * Handle from nativeSetInfoChangedListener; 0 means none is registered.
     */
    private long nativeInfoListener;

    public RemoteTrackImpl(long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * 判断该 Track 是否订阅成功
     *
     * @return boolean 是否订阅成功 true 表示Track 已被订阅
     */
    @Override
    public synchronized boolean isSubscribed() {
        if (isNativeReady()) {
            return nativeIsSubscribed(getNativeTrack());
        }
        logMissingNative();
        return false;
    }

    /**
     * 设置 Track 信息回调事件监听器
     *
     * @param listener {@link QNTrackInfoChangedListener} 远端 Track 信息变化的回调监听器
     */
    @Override
    public synchronized void setTrackInfoChangedListener(QNTrackInfoChangedListener listener) {
        if (!isNativeReady()) {
            logMissingNative();
            return;
        }
        // The old registration is removed before a new one is made, so a null listener simply
        // clears it.
        if (nativeInfoListener != 0) {
            nativeUnSetInfoChangedListener(getNativeTrack(), nativeInfoListener);
            nativeInfoListener = 0;
        }
        if (listener != null) {
            // Each registration gets a new Handler on the main looper, so callbacks are delivered
            // on the main thread.
            WrapperInfoChangedListener wrapperInListener = new WrapperInfoChangedListener(listener, new Handler(Looper.getMainLooper()));
            nativeInfoListener = nativeSetInfoChangedListener(getNativeTrack(), wrapperInListener);
        }
    }

    /**
     * 销毁实例，释放资源。
     */
    @Override
    public synchronized void destroy() {
        if (!isNativeReady()) {
            logMissingNative();
            return;
        }

        // The info listener is unregistered before the base teardown runs.
        if (nativeInfoListener != 0) {
            nativeUnSetInfoChangedListener(getNativeTrack(), nativeInfoListener);
            nativeInfoListener = 0;
        }
        super.destroy();
    }

    @Override
    public String toString() {
        // Example output: [userId: u1, trackId:t1, video:true, mute:false]; the spacing and
        // brackets differ from the LocalTrackImpl format.
        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append("[userId: ");
        infoBuilder.append(getUserID());
        infoBuilder.append(", trackId:");
        infoBuilder.append(getTrackID());
        infoBuilder.append(", video:");
        infoBuilder.append(isVideo());
        infoBuilder.append(", mute:");
        infoBuilder.append(isMuted());
        infoBuilder.append("]");
        return infoBuilder.toString();
    }

    private static native boolean nativeIsSubscribed(long remoteTrackHandle);

    private static native long nativeSetInfoChangedListener(long remoteTrackHandle, QNTrackInfoChangedListener listener);

    private static native void nativeUnSetInfoChangedListener(long remoteTrackHandle, long listener);

    /**
     * Inner class, so each wrapper also holds a reference to its track; both callbacks are posted
     * to the stored handler with the values captured when the callback is made.
     */
    class WrapperInfoChangedListener implements QNTrackInfoChangedListener {
        private final QNTrackInfoChangedListener listener;
        private final Handler handler;

        WrapperInfoChangedListener(QNTrackInfoChangedListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void onVideoProfileChanged(final QNTrackProfile profile) {
            handler.post(() -> listener.onVideoProfileChanged(profile));
        }

        @Override
        public void onMuteStateChanged(final boolean muted) {
            handler.post(() -> listener.onMuteStateChanged(muted));
        }
    }
}
