/*
 * Stand-in for the Camera1 capturer of the renamed WebRTC layer (org.britevel). There is no camera
 * or GL here: once started it delivers, per frame, a blank texture frame and a blank NV21 frame
 * marked for callback. Switching and the torch answer from its own state; focus, the exposure
 * range and the zoom ratios are fixed, so their setters change nothing.
 */
package org.britevel;

import android.graphics.Matrix;
import android.opengl.GLES11Ext;

import java.util.Arrays;
import java.util.List;

class Camera1Capturer extends BlankFrameCapturer implements CameraVideoCapturer {
    private static final List<Size> SIZES = Arrays.asList(new Size(1920, 1080), new Size(1280, 720),
            new Size(960, 540), new Size(640, 480), new Size(320, 240));
    private static final List<Integer> FRAME_RATES = Arrays.asList(15, 20, 24, 30);
    private static final List<Integer> ZOOM_RATIOS = Arrays.asList(100, 150, 200, 300, 400);
    private static final int MIN_EXPOSURE = -4;
    private static final int MAX_EXPOSURE = 4;

    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private final YuvConverter yuvConverter = new YuvConverter();
    private volatile String deviceName;
    private volatile boolean mirror;
    private int textureId;

    Camera1Capturer(CameraEnumerator enumerator, String deviceName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
        this.eventsHandler = eventsHandler;
    }

    /**
     * The events handler may pick {resolution index, frame rate index} from the listed formats.
     */
    @Override
    void onStarting() {
        int[] choice = eventsHandler.onCameraOpened(SIZES, FRAME_RATES);
        if (choice != null) {
            width = SIZES.get(choice[0]).width;
            height = SIZES.get(choice[0]).height;
            framerate = FRAME_RATES.get(choice[1]);
        }
        if (textureId == 0) {
            textureId = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        }
    }

    @Override
    void deliverFrame(long timestampNs) {
        Matrix matrix = new Matrix();
        if (mirror) {
            matrix.preTranslate(0.5f, 0.5f);
            matrix.preScale(-1.0f, 1.0f);
            matrix.preTranslate(-0.5f, -0.5f);
        }
        observer.onFrameCaptured(new VideoFrame(new TextureBufferImpl(width, height,
                VideoFrame.TextureBuffer.Type.OES, textureId, matrix, handler, yuvConverter, null), 0, timestampNs));
        observer.onFrameCaptured(new VideoFrame(new NV21Buffer(new byte[width * height * 3 / 2], width, height, null),
                0, timestampNs, true));
    }

    @Override
    public void setCaptureListener(CapturerObserver observer) {
        this.observer = observer;
    }

    /**
     * Switches to the next listed camera on the capture thread; it must be running.
     */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        handler.post(() -> {
            if (!running) {
                switchEventsHandler.onCameraSwitchError("Camera is not running.");
                return;
            }
            String[] names = enumerator.getDeviceNames();
            deviceName = names[(Arrays.asList(names).indexOf(deviceName) + 1) % names.length];
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
        });
    }

    @Override
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * The torch can be switched while the camera runs.
     */
    @Override
    public boolean turnLight(boolean on) {
        return running;
    }

    @Override
    public void manualFocus(float x, float y, int viewWidth, int viewHeight) {
    }

    @Override
    public void setExposureCompensation(int value) {
    }

    @Override
    public int getMaxExposureCompensation() {
        return MAX_EXPOSURE;
    }

    @Override
    public int getMinExposureCompensation() {
        return MIN_EXPOSURE;
    }

    @Override
    public void setZoom(int index) {
    }

    @Override
    public List<Integer> getZoomRatios() {
        return ZOOM_RATIOS;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
