/*
 * Rewrites texture frames on the frame-delivering GL thread: it sizes an RGBA framebuffer to each
 * frame and fills it either through the beauty filter or by drawing the incoming OES texture, with
 * an optional watermark on top. It then retypes the incoming buffer as RGB and points it at the
 * framebuffer texture. setBeautySetting may run on another thread; it only stores the setting and
 * raises a flag, and onFrame pushes the levels to JNIControl on the next frame. Frames without a
 * texture buffer, and all frames once released is true, pass through unchanged.
 */
package com.qiniu.droid.rtc.core;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.beauty.BeautyProcessor;
import com.qiniu.droid.beauty.JNIControl;
import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.utils.RtcLogger;

import org.britevel.GlRectDrawer;
import org.britevel.GlTextureFrameBuffer;
import org.britevel.TextureBufferImpl;
import org.britevel.VideoFrame;
import org.britevel.VideoFrameDrawer;
import org.britevel.VideoSink;
import org.britevel.YuvConverter;

/**
 * A VideoSink that redraws each texture frame into its own RGBA framebuffer.
 * When beautyProcessor is set, the frame goes through the beauty filter; the incoming buffer is
 * then changed in place to point at the RGB output texture.
 */
public final class VideoFrameProcessor implements VideoSink {
    public final Context context;
    /**
     * Size the framebuffer was last set to; both start at 0, so the first texture frame always
     * triggers a resize.
     */
    public int frameHeight;
    public int frameWidth;
    public final YuvConverter yuvConverter;
    public final GlTextureFrameBuffer textureFrameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
    public final VideoFrameDrawer frameDrawer = new VideoFrameDrawer();
    public final GlRectDrawer rectDrawer = new GlRectDrawer();
    public final ImageTextureRenderer waterMarkRenderer = new ImageTextureRenderer();
    /**
     * Null selects the plain copy path in onFrame; non-null selects the filter path.
     */
    public BeautyProcessor beautyProcessor;
    /**
     * Volatile so a write from the setter thread is seen by the frame thread.
     */
    private volatile boolean beautySettingDirty = false;
    public boolean released = false;
    private QNBeautySetting beautySetting;

    public VideoFrameProcessor(Context context) {
        this.yuvConverter = new YuvConverter();
        this.context = context;
    }

    public final void setBeautySetting(QNBeautySetting beautySetting) {
        RtcLogger.logDebug("setBeautySetting()");
        this.beautySetting = beautySetting;
        this.beautySettingDirty = true;
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        if (this.released) {
            return;
        }
        if (videoFrame.getBuffer() instanceof VideoFrame.TextureBuffer) {
            VideoFrame.TextureBuffer buffer = (VideoFrame.TextureBuffer) videoFrame.getBuffer();
            int width = buffer.getWidth();
            int height = buffer.getHeight();
            int textureId = buffer.getTextureId();
            if (this.beautyProcessor != null) {
                float whitenLevel = 0.0f;
                float reddenLevel = 0.0f;
                float smoothingLevel = 0.0f;
                if (this.beautySettingDirty) {
                    // The flag is cleared before the setting is read, so a setter call that lands
                    // after this read raises it again and is applied next frame instead of lost.
                    this.beautySettingDirty = false;
                    QNBeautySetting setting = this.beautySetting;
                    // A null or disabled setting leaves all three levels at 0, which is what gets
                    // pushed, switching the effect off.
                    if (setting != null && setting.isEnabled()) {
                        float whiten = setting.getWhiten();
                        if (whiten > 1.0f) {
                            whiten = 1.0f;
                        }
                        // Whiten is capped at 1 and then halved: 1.6 becomes 0.5 and 0.6 becomes
                        // 0.3; there is no lower cap.
                        whitenLevel = whiten / 2.0f;
                        reddenLevel = setting.getRedden();
                        float smooth = setting.getSmoothLevel();
                        // Smoothing has a floor of 0.01, so 0 becomes 0.01; redden is passed on
                        // unchanged.
                        if (smooth < 0.01f) {
                            smooth = 0.01f;
                        }
                        smoothingLevel = smooth;
                    }
                    JNIControl.setWhiten(whitenLevel);
                    JNIControl.setRedden(reddenLevel);
                    JNIControl.setBeautify(smoothingLevel);
                }
                // Runs on the first frame and on every size change, resizing the framebuffer and
                // refreshing the filter's output texture id.
                if (this.frameWidth != width || this.frameHeight != height) {
                    this.frameWidth = width;
                    this.frameHeight = height;
                    this.textureFrameBuffer.setSize(width, height);
                    this.context.getApplicationContext();
                    JNIControl.onSurfaceChanged(this.frameWidth, this.frameHeight);
                    this.beautyProcessor.outputTextureId = JNIControl.getOutputTexture();
                    JNIControl.setCurrentDirection(1);
                    RtcLogger.logDebug("texture for beauty " + this.textureFrameBuffer.getTextureId());
                }
                int outputTextureId = this.textureFrameBuffer.getTextureId();
                // An id of 0 means the framebuffer has no texture, so the frame keeps its original
                // texture and type.
                if (outputTextureId != 0) {
                    // Output is drawn into the offscreen texture, then the default framebuffer is
                    // restored so later drawing on this thread is unaffected.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.textureFrameBuffer.getFrameBufferId());
                    JNIControl.setSurfaceTextureID(textureId);
                    JNIControl.processThrough(0L, width, height, width, height, outputTextureId);
                    // Drawn while the offscreen framebuffer is still bound, so the watermark lands
                    // on top of the filtered image.
                    if (this.waterMarkRenderer.isEnabled()) {
                        this.waterMarkRenderer.update(videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight(), videoFrame.getRotation(), buffer.getTransformMatrix());
                    }
                    GLES20.glFlush();
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // Reads and discards the pending GL error flag so it is not reported against
                    // later GL calls on this thread.
                    GLES20.glGetError();
                    // From here downstream sinks see this processor's 2D RGB texture instead of
                    // the camera texture.
                    buffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                    buffer.setTextureId(outputTextureId);
                }
            } else {
                if (!(this.frameWidth == width && this.frameHeight == height)) {
                    this.frameWidth = width;
                    this.frameHeight = height;
                    this.textureFrameBuffer.setSize(width, height);
                }
                int outputTexture = this.textureFrameBuffer.getTextureId();
                if (outputTexture != 0) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.textureFrameBuffer.getFrameBufferId());
                    // The source texture is wrapped as OES with an identity matrix and rotation 0,
                    // so the drawer copies it without transform into the RGBA target; the buffer's
                    // own matrix goes only to the watermark.
                    VideoFrame.TextureBuffer oesBuffer = new TextureBufferImpl(this.frameWidth, this.frameHeight, VideoFrame.TextureBuffer.Type.OES, buffer.getTextureId(), new Matrix(), new Handler(Looper.myLooper()), this.yuvConverter, null);
                    this.frameDrawer.drawFrame(new VideoFrame(oesBuffer, 0, videoFrame.getTimestampNs()), this.rectDrawer);
                    if (this.waterMarkRenderer.isEnabled()) {
                        this.waterMarkRenderer.update(videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight(), videoFrame.getRotation(), buffer.getTransformMatrix());
                    }
                    GLES20.glFlush();
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    GLES20.glGetError();
                    buffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                    buffer.setTextureId(outputTexture);
                }
            }
        }
    }
}
