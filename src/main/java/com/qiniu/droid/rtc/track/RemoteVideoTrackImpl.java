/*
 * Wraps a native remote video track and routes its frames to an NV21 sink that it owns. The
 * constructor creates the sink and hands this object to native code through nativeAddPlayTarget.
 * onFrame passes incoming frames to the sink. play sets the sink's render target, and
 * setVideoFrameListener hangs a listener on the same sink. destroy first clears the inherited
 * native handle and then resets and drops the sink, so later sink calls do nothing. Every public
 * method locks the track object, which is the same lock TrackImpl uses for its native handle.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNRenderView;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.QNVideoFrameListener;
import com.qiniu.droid.rtc.core.RtcCoreManager;
import com.qiniu.droid.rtc.renderer.nv21.Nv21VideoSink;

import org.britevel.VideoFrame;
import org.britevel.VideoSink;

public class RemoteVideoTrackImpl extends RemoteTrackImpl implements QNRemoteVideoTrack {

    private Nv21VideoSink renderer;

    public RemoteVideoTrackImpl(long nativeTrack) {
        super(nativeTrack);
        renderer = new Nv21VideoSink();
        // Runs after the sink is created, so renderer is already set by the time the native side
        // holds a reference to this object.
        nativeAddPlayTarget(getNativeTrack(), this);
    }

    @Override
    public synchronized void play(QNRenderView renderView) {
        VideoSink target = null;
        // A null view only detaches the sink's target and skips the native check. Once destroy has
        // nulled the sink, a null view falls through to the native check and logs a warning
        // instead.
        if (null == renderView && renderer != null) {
            renderer.setTarget(null);
            return;
        }
        if (!isNativeReady()) {
            logMissingNative();
            return;
        }

        // Only the two known view types are initialized with the shared EGL context and used as
        // the sink target. Any other view leaves target null, so the sink is detached even though
        // the view is still registered below.
        if (renderView instanceof QNSurfaceView) {
            target = (VideoSink) renderView;
            ((QNSurfaceView) renderView).init(RtcCoreManager.getEglBaseContext(), null);
        } else if (renderView instanceof QNTextureView) {
            target = (VideoSink) renderView;
            ((QNTextureView) renderView).init(RtcCoreManager.getEglBaseContext(), null);
        }

        // The view is registered with the core manager on every non-null call, including for view
        // types that were not used as a target.
        RtcCoreManager.addRenderView(renderView);
        if (renderer != null) {
            renderer.setTarget(target);
        }
    }

    @Override
    public synchronized void setProfile(QNTrackProfile profile) {
        if (!isNativeReady()) {
            logMissingNative();
            return;
        }
        nativeSetProfile(getNativeTrack(), profile);
    }


    @Override
    public synchronized boolean isMultiProfileEnabled() {
        if (!isNativeReady()) {
            logMissingNative();
            return false;
        }

        return nativeIsMultiProfileEnabled(getNativeTrack());
    }

    @Override
    public synchronized void setVideoFrameListener(QNVideoFrameListener listener) {
        if (renderer != null) {
            renderer.setFrameListener(listener);
        }
    }

    /**
     * Frames that arrive after destroy are dropped, because renderer is null by then.
     */
    synchronized void onFrame(VideoFrame frame) {
        if (renderer != null) {
            renderer.onFrame(frame);
        }
    }

    @Override
    public synchronized void destroy() {
        // The parent clears the native handle under the same lock before the sink is reset, so no
        // native-backed call can slip in between the two steps.
        super.destroy();

        if (renderer!= null) {
            renderer.reset();
            renderer = null;
        }
    }

    private static native void nativeAddPlayTarget(long track, QNRemoteVideoTrack playTarget);

    private static native void nativeSetProfile(long track, QNTrackProfile profile);

    private static native boolean nativeIsMultiProfileEnabled(long track);
}
