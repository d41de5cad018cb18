package com.qiniu.droid.rtc;

import android.content.Context;

import org.britevel.SurfaceViewRenderer;

/**
 * SurfaceView that a local or remote video track plays into. play() sets it up with the shared
 * EGL context; it is released at deinit.
 */
public class QNSurfaceView extends SurfaceViewRenderer implements QNRenderView {

    /**
     * The constructor takes only a Context. The EGL setup is left to play().
     */
    public QNSurfaceView(Context context) {
        super(context);
    }
}
