/*
 * Base track that holds a native handle and caches the track's metadata. The constructor reads
 * every value from native code. Each getter re-reads from native code while the handle is nonzero
 * and otherwise returns the last cached value, so after destroy zeroes the handle the getters keep
 * answering. Subclasses call isNativeReady or getNativeTrack under the object's lock before making
 * their own native calls.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNTrack;
import com.qiniu.droid.rtc.utils.RtcLogger;

public class TrackImpl implements QNTrack {

    /**
     * Zero means there is no native track. Only the constructor sets it and only destroy clears
     * it; it is volatile and also read under the object's lock.
     */
    private volatile long nativeTrack;

    private boolean video;
    private boolean muted;
    private String  trackId;
    private String  userId;
    private String  tag;

    /**
     * There is no zero check here, so every native getter is called with whatever handle is passed
     * in.
     */
    public TrackImpl(long nativeTrack) {
        this.nativeTrack = nativeTrack;
        this.trackId = nativeGetTrackID(this.nativeTrack);
        this.userId = nativeGetUserID(this.nativeTrack);
        this.tag = nativeGetTag(this.nativeTrack);
        this.video = nativeIsVideo(nativeTrack);
        this.muted = nativeIsMuted(nativeTrack);
    }

    public final boolean isNativeReady() {
        synchronized (this) {
            return nativeTrack != 0;
        }
    }

    public final void logMissingNative() {
        RtcLogger.logWarning("No native track for " + this + " !");
    }

    public synchronized long getNativeTrack() {
        return nativeTrack;
    }

    /**
     * Returns an empty string when there is no native track. Unlike the other getters, the local
     * id has no cached fallback.
     */
    public final String getLocalId() {
        synchronized (this) {
            if (nativeTrack != 0) {
                return nativeGetLocalID(nativeTrack);
            }
        }
        return "";
    }

    @Override
    public synchronized String getTrackID() {
        if (nativeTrack != 0) {
            this.trackId = nativeGetTrackID(nativeTrack);
        }
        return this.trackId;
    }

    @Override
    public synchronized String getUserID() {
        if (nativeTrack != 0) {
            this.userId = nativeGetUserID(nativeTrack);
        }
        return this.userId;
    }

    @Override
    public synchronized String getTag() {
        if (nativeTrack != 0) {
            this.tag = nativeGetTag(nativeTrack);
        }
        return this.tag;
    }

    @Override
    public boolean isAudio() {
        synchronized (this) {
            if (nativeTrack != 0) {
                this.video = nativeIsVideo(nativeTrack);
            }

            return !this.video;
        }
    }

    @Override
    public synchronized boolean isVideo() {
        if (nativeTrack != 0) {
            this.video = nativeIsVideo(nativeTrack);
        }
        return this.video;
    }

    @Override
    public synchronized boolean isMuted() {
        if (nativeTrack != 0) {
            this.muted = nativeIsMuted(nativeTrack);
        }
        return this.muted;
    }

    /**
     * Only zeroes the handle and makes no native call. The cached metadata stays readable
     * afterwards.
     */
    public synchronized void destroy() {
        nativeTrack = 0;
    }

    private static native String nativeGetLocalID(long track);

    private static native String nativeGetTrackID(long track);

    private static native boolean nativeIsVideo(long track);

    private static native boolean nativeIsMuted(long track);

    private static native String nativeGetTag(long track);

    private static native String nativeGetUserID(long track);

}
