/*
 * Remote audio track whose playback volume, volume level and frame callbacks go to the native
 * track. A frame listener is wrapped so that its callbacks are posted to the shared audio handler.
 * The native side returns a registration handle, which is stored and used to unregister the
 * listener when it is replaced and in destroy.
 */
package com.qiniu.droid.rtc.track;

import android.os.Handler;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.core.RtcCoreManager;

import java.nio.ByteBuffer;

/**
 * RTC内部实现定义的 RemoteAudioTrack 类
 */
public class RemoteAudioTrackImpl extends RemoteTrackImpl implements QNRemoteAudioTrack {
    /**
     * Registration handle from nativeSetAudioFrameListener; 0 means no listener is registered.
     */
    private long nativeFrameListener;

    public RemoteAudioTrackImpl(long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * 设置远端该音频 Track 的播放大小
     *
     * @param volume 音频播放音量
     */
    @Override
    public synchronized void setVolume(double volume) {
        if (!isNativeReady()) {
            logMissingNative();
            return;
        }
        nativeSetVolume(getNativeTrack(), volume);
    }

    /**
     * 获取音频音量
     *
     * @return float 音量
     */
    @Override
    public synchronized float getVolumeLevel() {
        if (!isNativeReady()) {
            logMissingNative();
            return 0;
        }
        return nativeGetVolumeLevel(getNativeTrack());
    }

    /**
     * 设置音频帧数据回调监听器。
     *
     * @param listener {@link QNAudioFrameListener} 音频数据回调监听器
     */
    @Override
    public synchronized void setAudioFrameListener(QNAudioFrameListener listener) {
        if (!isNativeReady()) {
            logMissingNative();
            return;
        }
        // Any existing registration is removed first, so at most one native listener is active; a
        // null listener just clears it.
        if (nativeFrameListener != 0) {
            nativeUnSetAudioFrameListener(getNativeTrack(), nativeFrameListener);
            nativeFrameListener = 0;
        }
        if (listener != null) {
            // Wrap listener, keep callback in callerHandler.
            WrapperFrameListener wrapperFrameListener = new WrapperFrameListener(listener, RtcCoreManager.getAudioHandler());
            nativeFrameListener = nativeSetAudioFrameListener(getNativeTrack(), wrapperFrameListener);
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
        if (nativeFrameListener != 0) {
            // The frame listener is unregistered before RemoteTrackImpl.destroy, which then
            // removes the info listener and runs the base teardown.
            nativeUnSetAudioFrameListener(getNativeTrack(), nativeFrameListener);
            nativeFrameListener = 0;
        }
        super.destroy();
    }

    private static native void nativeSetVolume(long audioTrackHandle, double volume);

    private static native float nativeGetVolumeLevel(long audioTrackHandle);

    private static native long nativeSetAudioFrameListener(long audioTrackHandle, QNAudioFrameListener listener);

    private static native void nativeUnSetAudioFrameListener(long audioTrackHandle, long listener);

    /**
     * Posts each frame callback to the given handler, so the caller's listener runs on that
     * handler's thread and not on the thread delivering frames; the buffer reference is passed on
     * as is, with no copy made here.
     */
    static class WrapperFrameListener implements QNAudioFrameListener {
        private final QNAudioFrameListener listener;
        private final Handler handler;

        WrapperFrameListener(QNAudioFrameListener listener, Handler callerHandler) {
            this.listener = listener;
            this.handler = callerHandler;
        }

        @Override
        public void onAudioFrameAvailable(final ByteBuffer buffer, final int sampleRate,
                                          final int numberOfChannels, final int bytesPerSample, final int numberOfFrames) {
            handler.post(() -> listener.onAudioFrameAvailable(buffer, sampleRate, numberOfChannels, bytesPerSample, numberOfFrames));
        }
    }
}
