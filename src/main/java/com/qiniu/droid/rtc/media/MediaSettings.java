/*
 * Drives a camera-backed video source: it builds a camera capturer on demand, takes its lifecycle
 * and frame callbacks, and hands each captured frame to an optional beauty pipeline, then a user
 * frame listener, then the base class's sinks and native track. Capture start sets up the beauty
 * processor's GL state. Capture stop, delivered on the capturer thread, tears down the pipeline's
 * GL objects. A replacement-image processor made by the base startCapture gets each texture
 * frame's size and timestamp and reports back through onError, onReady and onFrame. Listener calls
 * run under lock, and camera switches and errors are also recorded as native platform events.
 */
package com.qiniu.droid.rtc.media;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Point;
import android.opengl.GLES20;
import android.view.WindowManager;

import com.qiniu.droid.beauty.BeautyLibraryLoader;
import com.qiniu.droid.beauty.BeautyProcessor;
import com.qiniu.droid.beauty.JNIControl;
import com.qiniu.droid.rtc.QNCameraEventListener;
import com.qiniu.droid.rtc.QNCameraFacing;
import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNVideoFrameListener;
import com.qiniu.droid.rtc.QNVideoFrameType;
import com.qiniu.droid.rtc.core.ImageTextureRenderer;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.core.RtcCoreManager;
import com.qiniu.droid.rtc.core.VideoFrameProcessor;
import com.qiniu.droid.rtc.model.QNImage;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.statistics.FrameTiming;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.util.List;

import org.britevel.Camera1Enumerator;
import org.britevel.Camera2Enumerator;
import org.britevel.CameraEnumerator;
import org.britevel.CameraVideoCapturer;
import org.britevel.CapturerObserver;
import org.britevel.NV21Buffer;
import org.britevel.RendererCommon;
import org.britevel.Size;
import org.britevel.SurfaceTextureHelper;
import org.britevel.VideoCapturer;
import org.britevel.VideoFrame;

public final class MediaSettings extends RTCVideoTrackSource
        implements ReplaceImageSource.ReplaceImageObserver, CameraVideoCapturer.CameraEventsHandler {
    /**
     * Created by createCapturer and reused; its inner camera capturer exists only after
     * startCapture has picked a device.
     */
    public CameraCapturer cameraCapturer;
    // 镜像设置
    private boolean mirror = false;
    /**
     * Copied into the capturer when it is first created, so changing it later does not pick
     * another camera for an existing capturer.
     */
    public QNCameraFacing facing;
    /**
     * Gets camera lifecycle and error callbacks; each read and call is made under lock, and when
     * it is null the events are dropped.
     */
    public QNCameraEventListener cameraEventListener;
    /**
     * Guards cameraEventListener, frameListener and frameTiming between the capturer thread and
     * other callers.
     */
    public final Object lock = new Object();
    /**
     * When non-null, each captured frame passes through it before the listener and sinks; its GL
     * resources are set up on capture start and released on capture stop.
     */
    public VideoFrameProcessor videoPipeline;

    /**
     * Created on the first frame that meets a listener; holds the latest YUV and texture callback
     * durations until both are set.
     */
    private FrameTiming frameTiming;

    public List<Float> zoomValues;

    /**
     * Passes itself as both the camera events handler and the capturer observer, so errors, open
     * results, start and stop events and frames all come back to this object; repeated calls
     * return the same instance.
     */
    @Override
    final VideoCapturer createCapturer() {
        if (cameraCapturer != null) {
            return cameraCapturer;
        }
        cameraCapturer = new CameraCapturer(facing, this, this);
        return cameraCapturer;
    }

    /**
     * Has no effect until startCapture has created processor.
     */
    public final void pushImage(QNImage image) {
        if (processor != null) {
            processor.setReplaceImage(image);
        }
    }

    /**
     * Replacement image failures reach the camera event listener with code 25004.
     */
    @Override
    public final void onError(String errorMsg) {
        synchronized (lock) {
            if (cameraEventListener != null) {
                cameraEventListener.onPushImageError(25004, errorMsg);
            }
        }
    }

    /**
     * Stops camera capture once the replacement image source reports ready; this clears the
     * started flag, so a later startCapture can start the camera again.
     */
    @Override
    public final void onReady() {
        stopCapture();
    }

    /**
     * The listener is kept here instead of on frameSinks, so onFrameCaptured calls it directly
     * under lock. The base release clears it through this override.
     */
    @Override
    public final void setFrameListener(QNVideoFrameListener frameListener) {
        synchronized (lock) {
            this.frameListener = frameListener;
        }
    }

    /**
     * The base release runs first, stopping capture and freeing the replacement image GL objects,
     * and only then is the camera disposed; the wrapper itself is kept, so createCapturer returns
     * it again on the next start.
     */
    @Override
    public final void release() {
        super.release();
        if (cameraCapturer != null) {
            cameraCapturer.dispose();
        }
    }

    /**
     * The flag is stored even when no camera exists yet, and onCapturerStarted reapplies it, so a
     * mirror set before start takes effect once the camera runs.
     */
    public final void setMirror(boolean isMirror) {
        mirror = isMirror;
        if ((cameraCapturer != null) && (cameraCapturer.capturer != null)) {
            cameraCapturer.capturer.setMirror(isMirror);
        }
    }

    @Override
    public final void onCapturerStarted(boolean success) {
        RtcLogger.logDebug("onCapturerStarted()");

        // processor is non-null here because startCapture creates it before starting the
        // capturer.
        processor.setReplaceImageObserver(this);

        // 开启了美颜
        if (success && videoPipeline != null) {
            // Without the native beauty library no new processor is made, but a processor already
            // on the pipeline is still set up below.
            if (!BeautyLibraryLoader.loaded) {
                RtcLogger.logError("Beauty is not available");
            }
            if (BeautyLibraryLoader.loaded) {
                RtcLogger.logInfo("using the built-in fb");
                videoPipeline.beautyProcessor = new BeautyProcessor();
            }
            // Release runs first, even on a processor just created, before the processor is
            // enabled and its surface prepared.
            if (videoPipeline.beautyProcessor != null) {
                videoPipeline.beautyProcessor.release();
                BeautyProcessor beautyProcessor = videoPipeline.beautyProcessor;
                Context applicationContext = videoPipeline.context.getApplicationContext();
                // reqGlEsVersion keeps the major version in its upper 16 bits: 0x30002 masks to
                // 0x30000 and shifts to 3. A zero value is taken as 1, which selects GLES 2 below.
                ConfigurationInfo configurationInfo = ((ActivityManager) videoPipeline.context
                        .getSystemService("activity")).getDeviceConfigurationInfo();
                // 取 OpenGL ES 主版本号
                int glEsMajorVersion = configurationInfo.reqGlEsVersion != 0
                        ? (configurationInfo.reqGlEsVersion & ~0xffff) >> 16 : 1;
                beautyProcessor.enabled = true;
                // Only when surfaceHandle is -1 are the GLES version set and onSurfaceCreated
                // called; any major version other than 3 uses GLES 2.
                if (beautyProcessor.surfaceHandle == -1) {
                    if (glEsMajorVersion == 3) {
                        JNIControl.setGLES(3);
                    } else {
                        JNIControl.setGLES(2);
                    }
                    JNIControl.onSurfaceCreated(applicationContext, 0);
                    // A new surface is sized, and its output texture fetched, at the next frame.
                    videoPipeline.frameWidth = 0;
                }
                Point displaySize = new Point();
                ((WindowManager) videoPipeline.context.getSystemService("window")).getDefaultDisplay()
                        .getSize(displaySize);
                // Portrait means the display is not wider than tall, so a square display counts as
                // portrait; 1080x2340 gives true and 2340x1080 gives false.
                JNIControl.setIsPortraitDisplay(!(displaySize.x > displaySize.y));
                // Reading glGetError clears any pending GL error flag left by the setup above, so
                // later GL checks do not see it.
                GLES20.glGetError();
            }
        }

        // The listener hears that capture started whether or not success is true.
        synchronized (lock) {
            if (cameraEventListener != null) {
                cameraEventListener.onCaptureStarted();
            }
        }
        // Reapplies the stored flag now that the inner camera capturer exists.
        setMirror(mirror);
    }

    @Override
    public final void onCapturerStopped() {
        RtcLogger.logDebug("onCapturerStopped()");
    }

    /**
     * Runs on the capturer thread; the listener hears that capture stopped before the pipeline's
     * GL objects are released.
     */
    @Override
    public final void onCapturerStoppedInCapturerThread() {
        RtcLogger.logDebug("onCapturerStoppedInCapturerThread()");

        synchronized (lock) {
            if (cameraEventListener != null) {
                cameraEventListener.onCaptureStopped();
            }
        }

        // 开启了美颜
        if (videoPipeline != null) {
            if (videoPipeline.beautyProcessor != null) {
                videoPipeline.beautyProcessor.release();
                GLES20.glGetError();
            }
            videoPipeline.rectDrawer.release();
            ImageTextureRenderer imageRenderer = videoPipeline.waterMarkRenderer;
            if (imageRenderer.drawer != null) {
                imageRenderer.drawer.release();
                imageRenderer.drawer = null;
            }
            // Only ids above 0 are deleted, and the field is zeroed so a second stop does not
            // delete the same texture again.
            if (imageRenderer.textureId > 0) {
                GLES20.glDeleteTextures(1, new int[]{imageRenderer.textureId}, 0);
                imageRenderer.textureId = 0;
            }
            // Only a bitmap that is not yet recycled is recycled and dropped; a recycled one is
            // left in place.
            if (imageRenderer.bitmap != null && !imageRenderer.bitmap.isRecycled()) {
                imageRenderer.bitmap.recycle();
                imageRenderer.bitmap = null;
            }
            RtcLogger.logDebug("release()");
            videoPipeline.frameDrawer.release();
            videoPipeline.yuvConverter.release();
            videoPipeline.textureFrameBuffer.release();
            // Zeroed so the next capture sizes the pipeline from its first frame again.
            videoPipeline.frameWidth = 0;
            videoPipeline.frameHeight = 0;
        }
    }

    /**
     * Frames that arrive here go straight to the base sinks and native track, skipping size
     * tracking, the beauty pipeline and the frame listener.
     */
    @Override
    public final void onFrame(VideoFrame frame) {
        super.onFrameCaptured(frame);
    }

    @Override
    public final void onFrameCaptured(VideoFrame frame) {
        // Only texture frames update the replacement image's frame info. sizeChanged is set on any
        // change of rotated size and is not cleared here; a 1280x720 frame rotated by 90 is stored
        // as 720x1280.
        if (processor != null && frame.getBuffer() instanceof VideoFrame.TextureBuffer) {
            ReplaceImageSource.FrameInfo frameInfo = processor.frameInfo;
            frameInfo.timestampNs = frame.getTimestampNs();
            if ((frameInfo.width != frame.getRotatedWidth()) || (frameInfo.height != frame.getRotatedHeight())) {
                frameInfo.sizeChanged = true;
            }
            frameInfo.width = frame.getRotatedWidth();
            frameInfo.height = frame.getRotatedHeight();
        }

        // 开启了美颜
        if (videoPipeline != null) {
            // The pipeline gets the frame before the listener and the sinks.
            videoPipeline.onFrame(frame);
        }

        synchronized (lock) {
            if (frameListener != null) {
                if (frameTiming == null) {
                    frameTiming = new FrameTiming();
                }
                long start;

                // Callback frames carry an NV21 buffer and are shown only to the listener; they
                // are not forwarded to the sinks below.
                if (frame.isForCallback()) {
                    NV21Buffer buffer = (NV21Buffer) frame.getBuffer();
                    start = System.currentTimeMillis();
                    frameListener.onYUVFrameAvailable(buffer.getData(), QNVideoFrameType.YUV_NV21,
                            buffer.getWidth(), buffer.getHeight(), frame.getRotation(), frame.getTimestampNs());
                    frameTiming.yuvCallbackTime = System.currentTimeMillis() - start;
                } else {
                    VideoFrame.TextureBuffer buffer = (VideoFrame.TextureBuffer) frame.getBuffer();
                    float[] matrix = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(buffer.getTransformMatrix());
                    start = System.currentTimeMillis();
                    // The listener may return another texture and change the matrix; both are
                    // written back into the buffer, so the sinks and the native track get the
                    // listener's output.
                    int textureId = frameListener.onTextureFrameAvailable(buffer.getTextureId(),
                            QNVideoFrameType.TEXTURE_RGB, buffer.getWidth(), buffer.getHeight(),
                            frame.getRotation(), frame.getTimestampNs(), matrix);
                    frameTiming.textureCallbackTime = System.currentTimeMillis() - start;
                    // The converted matrix is copied into the buffer's own transform object rather
                    // than replacing that object.
                    buffer.getTransformMatrix().set(RendererCommon.convertMatrixToAndroidGraphicsMatrix(matrix));
                    buffer.setTextureId(textureId);
                }

                // Timings are reported in pairs: with YUV at 3 ms and texture at 5 ms, 8 ms is
                // recorded. Both are then reset to Long.MAX_VALUE, so nothing is recorded again
                // until both callbacks have run once more.
                if ((frameTiming.yuvCallbackTime != Long.MAX_VALUE)
                        && (frameTiming.textureCallbackTime != Long.MAX_VALUE)) {
                    long processTime = frameTiming.yuvCallbackTime + frameTiming.textureCallbackTime;
                    QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.VideoProcessingTime, processTime);
                    frameTiming.yuvCallbackTime = Long.MAX_VALUE;
                    frameTiming.textureCallbackTime = Long.MAX_VALUE;
                }
            }
        }

        // Callback-only frames stop here; all other frames go on to the sinks and the native
        // track.
        if (!frame.isForCallback()) {
            super.onFrameCaptured(frame);
        }
    }

    /**
     * Camera errors are reported both to native platform error statistics and to the listener,
     * with code 23001 each time.
     */
    @Override
    public final void onCameraError(String errorDescription) {
        QNRTCNative.platformErrorHappened(new PlatformEvent.EventSDKError(23001, errorDescription));
        synchronized (lock) {
            if (cameraEventListener != null) {
                cameraEventListener.onError(23001, errorDescription);
            }
        }
    }

    @Override
    public final void onCameraDisconnected() {
        // Eviction uses its own code, 23002, reported in the same two ways.
        final int errorCode = 23002;
        final String errorMessage = "camera error evicted";
        QNRTCNative.platformErrorHappened(new PlatformEvent.EventSDKError(errorCode, errorMessage));
        synchronized (lock) {
            if (cameraEventListener != null) {
                cameraEventListener.onError(errorCode, errorMessage);
            }
        }
    }

    @Override
    public final void onFirstFrameAvailable(Size resolution) {
    }

    @Override
    public final void onCameraClosed() {
    }

    @Override
    public final void onCameraFreezed(String errorDescription) {
    }

    @Override
    public final void onCameraOpening(String cameraName) {
    }

    /**
     * Lets the listener choose from the supported resolutions and frame rates; without a listener,
     * null is returned.
     */
    @Override
    public final int[] onCameraOpened(List<Size> resolutions, List<Integer> frameRates) {
        synchronized (lock) {
            if (cameraEventListener != null) {
                return cameraEventListener.onCameraOpened(resolutions, frameRates);
            }
        }
        return null;
    }

    /**
     * Wraps the camera capturer picked from the device list. The inner capturer is created on the
     * first startCapture and reused, and every call does nothing while it is null.
     */
    public static final class CameraCapturer implements VideoCapturer {
        private QNCameraFacing facing;
        private SurfaceTextureHelper textureHelper;
        public CameraVideoCapturer capturer;
        private CameraVideoCapturer.CameraEventsHandler eventsHandler;
        private CapturerObserver observer;
        /**
         * Number of devices found by the last device search; stays 0 until startCapture runs a
         * search.
         */
        public int cameraCount;

        public CameraCapturer(QNCameraFacing facing, CameraVideoCapturer.CameraEventsHandler eventsHandler,
                              CapturerObserver observer) {
            this.facing = facing;
            this.eventsHandler = eventsHandler;
            this.observer = observer;
        }

        /**
         * Returns the first device that matches the wanted facing and whose capturer can be
         * created. With exactly one camera any facing matches; with more, any facing other than
         * FRONT skips front-facing devices. Returns null when there are no cameras or no match.
         */
        private CameraVideoCapturer selectCapturer(CameraEnumerator enumerator) {
            final String[] deviceNames = enumerator.getDeviceNames();
            cameraCount = deviceNames.length;

            if (cameraCount == 0) {
                RtcLogger.logError("Error: no camera!");
                return null;
            }

            RtcLogger.logDebug("Looking for cameras.");
            for (String deviceName : deviceNames) {
                boolean matchesFacing = true;
                if (cameraCount != 1) {
                    if (facing == QNCameraFacing.FRONT) {
                        matchesFacing = enumerator.isFrontFacing(deviceName);
                    } else {
                        matchesFacing = !enumerator.isFrontFacing(deviceName);
                    }
                }
                if (matchesFacing) {
                    RtcLogger.logInfo("Creating camera capturer.");
                    CameraVideoCapturer capturer = enumerator.createCapturer(deviceName, eventsHandler);
                    if (capturer != null) {
                        return capturer;
                    }
                }
            }

            return null;
        }

        /**
         * Only the texture helper is kept; the observer argument is ignored, and frames and events
         * go to the observer given to the constructor.
         */
        @Override
        public final void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
            RtcLogger.logDebug("initialize() inner");
            textureHelper = surfaceTextureHelper;
        }

        @Override
        public final void startCapture(int width, int height, int framerate) {
            RtcLogger.logDebug("startCapture() inner");

            if (capturer == null) {
                RtcLogger.logInfo("Creating capture is camera2 supported: " + Camera2Enumerator.isSupported(RtcCoreManager.getAppContext()));
                // Camera1 is used whatever Camera2 support is logged above, with preview callbacks
                // turned on.
                CameraEnumerator enumerator = new Camera1Enumerator(true);
                ((Camera1Enumerator) enumerator).setNeedPreviewCallback(true);
                capturer = selectCapturer(enumerator);
            }

            if (capturer != null) {
                // Frames and events reach the outer observer through setCaptureListener; the
                // observer passed to initialize below does nothing.
                capturer.setCaptureListener(observer);
                capturer.initialize(textureHelper, RtcCoreManager.getAppContext(), new CapturerObserver() {
                    @Override
                    public void onCapturerStarted(boolean success) {
                    }

                    @Override
                    public void onCapturerStopped() {
                    }

                    @Override
                    public void onFrameCaptured(VideoFrame frame) {
                    }

                    @Override
                    public void onCapturerStoppedInCapturerThread() {
                    }
                });
                capturer.startCapture(width, height, framerate);
            }
        }

        @Override
        public final void stopCapture() throws InterruptedException {
            if (capturer != null) {
                capturer.stopCapture();
            }
        }

        @Override
        public final void changeCaptureFormat(int width, int height, int framerate) {
            if (capturer != null) {
                capturer.changeCaptureFormat(width, height, framerate);
            }
        }

        @Override
        public final void dispose() {
            if (capturer != null) {
                capturer.dispose();
            }
        }

        @Override
        public final boolean isScreencast() {
            return (capturer != null) && capturer.isScreencast();
        }

        /**
         * Returns false when no camera exists yet; otherwise returns whatever turnLight reports.
         */
        public final boolean setTorchEnabled(boolean enabled) {
            if (capturer != null) {
                return capturer.turnLight(enabled);
            }
            return false;
        }
    }

    /**
     * On success, records a device-changed event naming Front or Back; on failure, records an SDK
     * error with code 23001. Either way it then forwards the result to the callback, if one was
     * given.
     */
    public static final class CameraSwitchResultHandler implements CameraVideoCapturer.CameraSwitchHandler {
        private final QNCameraSwitchResultCallback callback;

        public CameraSwitchResultHandler(QNCameraSwitchResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onCameraSwitchDone(boolean isFrontCamera) {
            QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.DeviceChanged,
                    new PlatformEvent.EventDeviceChanged(PlatformEvent.EventDeviceChanged.CAMERA, isFrontCamera ? "Front" : "Back"));
            if (callback != null) {
                callback.onSwitched(isFrontCamera);
            }
        }

        @Override
        public final void onCameraSwitchError(String errorDescription) {
            QNRTCNative.platformErrorHappened(new PlatformEvent.EventSDKError(23001, errorDescription));
            if (callback != null) {
                callback.onError(errorDescription);
            }
        }
    }
}
