/*
 * Base for video sources that own a capturer: startCapture builds the capturer, a texture helper
 * with its own capture thread and a replacement-image processor on first use, then starts capture,
 * and stopCapture and release undo this. Each captured frame goes first to the NV21 sink wrapper.
 * Then, when a native track handle is set, the native side chooses crop and scale and gets the
 * adapted frame. Subclasses supply createCapturer and may override the observer callbacks, and the
 * started flag keeps start and stop calls paired.
 */
package com.qiniu.droid.rtc.media;

import android.opengl.GLES20;

import com.qiniu.droid.rtc.QNVideoFrameListener;
import com.qiniu.droid.rtc.core.RtcCoreManager;
import com.qiniu.droid.rtc.renderer.nv21.Nv21VideoSink;
import com.qiniu.droid.rtc.utils.RtcLogger;

import org.britevel.CapturerObserver;
import org.britevel.SurfaceTextureHelper;
import org.britevel.ThreadUtils;
import org.britevel.VideoCapturer;
import org.britevel.VideoFrame;
import org.britevel.VideoProcessor;
import org.britevel.VideoSink;

public abstract class RTCVideoTrackSource implements CapturerObserver {
    /**
     * Zero means no native track is attached, and frames then reach only frameSinks.
     */
    public long nativeHandle;
    /**
     * Gets every captured frame before native adaptation; addSink and the base setFrameListener
     * both set it up.
     */
    public final Nv21VideoSink frameSinks = new Nv21VideoSink();
    /**
     * The format set by setOutputFormat, which the native track adapts frames to; 0 means the
     * captured format.
     */
    public int outputWidth;
    public int outputHeight;
    public int outputFrameRate;

    /**
     * Made on the first successful startCapture with the texture helper's handler; release frees
     * its GL objects on that handler's thread.
     */
    protected ReplaceImageSource processor;
    protected QNVideoFrameListener frameListener;

    private SurfaceTextureHelper textureHelper;
    private VideoCapturer capturer;
    /**
     * True from a successful start until a stop that does not throw.
     */
    private boolean started = false;

    RTCVideoTrackSource() {
    }

    abstract VideoCapturer createCapturer();

    public final void addSink(VideoSink videoSink) {
        frameSinks.setTarget(videoSink);
    }

    /**
     * Subclasses may keep the listener elsewhere; release calls this with null.
     */
    public void setFrameListener(QNVideoFrameListener frameListener) {
        frameSinks.setFrameListener(frameListener);
    }

    public final void setOutputFormat(int width, int height, int frameRate) {
        outputWidth = width;
        outputHeight = height;
        outputFrameRate = frameRate;
    }

    /**
     * Calls made while started are ignored. The capturer, texture helper and processor are made
     * once and kept until release. If createCapturer returns null, nothing starts.
     */
    public final void startCapture(int width, int height, int framerate) {
        RtcLogger.logDebug("startCapture");

        if (started) {
            RtcLogger.logDebug("capturer has already started.");
            return;
        }

        // The capturer gets this object as its observer before the processor exists; the texture
        // helper runs on a thread named CaptureThread with the core EGL context.
        if (capturer == null) {
            capturer = createCapturer();
            if (capturer != null) {
                textureHelper = SurfaceTextureHelper.create("CaptureThread", RtcCoreManager.getEglBaseContext());
                // initCapturer
                capturer.initialize(textureHelper, RtcCoreManager.getAppContext(), this);
                processor = new ReplaceImageSource(textureHelper.getHandler());
            }
        }
        if (capturer == null) {
            RtcLogger.logError("Failed to create capture");
        } else {
            RtcLogger.logInfo("startCapture [" + width + "x" + height + "@" + framerate + "]");
            capturer.startCapture(width, height, framerate);
            // The interval uses whole milliseconds: 30 fps gives 1000/30 = 33, so 33,000,000 ns.
            // Zero or negative rates keep the previous interval, and rates above 1000 give 0.
            if (framerate > 0) {
                processor.frameIntervalNs = (1000 / framerate) * 1000000;
            }
            this.started = true;
        }
    }

    public final void stopCapture() {
        RtcLogger.logDebug("stopCapture");
        if (!started) {
            RtcLogger.logDebug("video capturer hasn't started.");
            return;
        }
        if (this.capturer == null) {
            RtcLogger.logWarning("video capturer null.");
            return;
        }
        // If stopping throws, the exception is printed and started stays true, so later
        // startCapture calls are still ignored.
        try {
            this.capturer.stopCapture();
            this.started = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCapturerStarted(boolean success) {
    }

    @Override
    public void onCapturerStopped() {
    }

    @Override
    public void onCapturerStoppedInCapturerThread() {
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame) {
        frameSinks.onFrame(videoFrame);
        // The native side picks crop and scale from buffer size, rotation and timestamp; when no
        // adapted frame comes back, nothing is passed to native.
        if (nativeHandle != 0L) {
            VideoProcessor.FrameAdaptationParameters frameAdaptationParameters = nativeOnAdaptParameters(nativeHandle,
                    videoFrame.getBuffer().getWidth(), videoFrame.getBuffer().getHeight(), videoFrame.getRotation(),
                    videoFrame.getTimestampNs());
            VideoFrame videoframeAdapted = VideoProcessor.applyFrameAdaptationParameters(videoFrame,
                    frameAdaptationParameters);
            if (videoframeAdapted != null) {
                nativeOnFrameCaptured(nativeHandle, videoframeAdapted.getRotation(), videoframeAdapted.getTimestampNs(),
                        videoframeAdapted.getBuffer());
                // The adapted frame is released after the native call; the original frame stays
                // with the caller.
                videoframeAdapted.release();
            }
        }
    }

    /**
     * Only wraps its arguments (crop rectangle, scaled size, timestamp and whether to apply
     * rotation) into a parameters object.
     */
    static VideoProcessor.FrameAdaptationParameters createFrameAdaptationParameters(int cropX, int cropY, int cropWidth,
                                                                                    int cropHeight, int scaleWidth,
                                                                                    int scaleHeight, long timestampNs,
                                                                                    boolean applyRotation) {
        return new VideoProcessor.FrameAdaptationParameters(cropX, cropY, cropWidth, cropHeight, scaleWidth,
                scaleHeight, timestampNs, applyRotation);
    }

    public void release() {
        setFrameListener(null);
        stopCapture();

        // GL deletion runs synchronously on the texture helper's thread, ahead of queued tasks,
        // and the helper is disposed only after it finishes.
        if (textureHelper != null) {
            ThreadUtils.invokeAtFrontUninterruptibly(textureHelper.getHandler(), () -> {
                if (processor != null) {
                    processor.setReplaceImage(null);
                    if (processor.textureId > 0) {
                        GLES20.glDeleteTextures(1, new int[]{(processor.textureId)}, 0);
                        processor.textureId = 0;
                    }
                    processor.yuvConverter.release();
                    RtcLogger.logInfo("release");
                }
            });
        }
        if (textureHelper != null) {
            textureHelper.dispose();
            textureHelper = null;
        }

        // The next startCapture creates a fresh capturer and helper.
        capturer = null;
    }

    private static native VideoProcessor.FrameAdaptationParameters nativeOnAdaptParameters(long nativeHandle, int width,
                                                                                          int height, int rotation,
                                                                                          long timestampNs);

    private static native void nativeOnFrameCaptured(long nativeHandle, int rotation, long timestampNs,
                                                     VideoFrame.Buffer buffer);
}
