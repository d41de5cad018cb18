package com.qiniu.droid.rtc;

/**
 * Marker for the views a video track can play into (QNSurfaceView, QNTextureView).
 */
public interface QNRenderView {
}
