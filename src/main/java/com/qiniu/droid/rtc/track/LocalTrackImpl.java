/*
 * Base for locally published tracks: muting and destruction reach native code through the track
 * handle, and toString gives a short description.
 */
package com.qiniu.droid.rtc.track;

import android.text.TextUtils;

import com.qiniu.droid.rtc.QNLocalTrack;
import com.qiniu.droid.rtc.core.RtcCoreManager;

/**
 * RTC内部实现定义的 LocalTrack 类
 */
public class LocalTrackImpl extends TrackImpl implements QNLocalTrack {

    public LocalTrackImpl(long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * 静音/开启 该 Track
     *
     * @param mute 是否静音 Track，true：静音; false：正常
     */
    @Override
    public void setMuted(boolean mute) {
        if (!isNativeReady()) {
            logMissingNative();
            return;
        }
        nativeSetMuted(getNativeTrack(), mute);
    }

    /**
     * 打印 LocalTrack 信息
     *
     * @return LocalTrack 信息内容
     */
    @Override
    public String toString() {
        // Example output: {trackId: t1, video: false, muted: true}; the tag part appears only when
        // the tag is neither null nor empty.
        StringBuilder sb = new StringBuilder();

        sb.append("{trackId: ").append(getTrackID());
        sb.append(", video: ").append(isVideo());
        if (!TextUtils.isEmpty(getTag())) {
            sb.append(", tag: ").append(getTag());
        }
        sb.append(", muted: ").append(isMuted());
        sb.append("}");

        return sb.toString();
    }

    /**
     * 销毁实例，释放资源。
     */
    @Override
    public void destroy() {
        // Without a native track the call only logs and returns.
        if (!isNativeReady()) {
            logMissingNative();
            return;
        }

        // The handle is read before TrackImpl's teardown runs, and the native track is destroyed
        // last, after this track is removed from RtcCoreManager.
        long nativeTrack = getNativeTrack();
        super.destroy();
        RtcCoreManager.removeLocalTrack(this);
        nativeDestroyTrack(nativeTrack);
    }

    private static native void nativeSetMuted(long localTrack, boolean muted);

    private static native void nativeDestroyTrack(long localTrack);
}
