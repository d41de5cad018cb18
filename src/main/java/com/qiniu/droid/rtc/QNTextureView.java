package com.qiniu.droid.rtc;

import android.content.Context;

import org.britevel.TextureViewRenderer;

/**
 * TextureView that a local or remote video track plays into. play() sets it up with the shared
 * EGL context; it is released at deinit.
 */
public class QNTextureView extends TextureViewRenderer implements QNRenderView {

    /**
     * The constructor takes only a Context. The EGL setup is left to play().
     */
    public QNTextureView(Context context) {
        super(context);
    }
}
