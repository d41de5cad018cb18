/*
 * Stand-in for the TextureView renderer of the renamed WebRTC layer's fork (org.britevel). There is
 * no EGL here, so nothing draws: init, release and the frames it is given change nothing.
 */
package org.britevel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class TextureViewRenderer extends TextureView implements VideoSink {

    public TextureViewRenderer(Context context) {
        super(context);
    }

    public TextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void release() {
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
