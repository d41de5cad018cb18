/*
 * Implements the camera-backed local video track. Capture runs in a MediaSettings object that the
 * constructor creates and also hands to the parent as videoSource, while beautyProcessor carries
 * beauty and watermark settings. Most public calls first record an APIFired platform event through
 * QNRTCNative, then reach the camera through settings.cameraCapturer and its capturer, and return
 * early or with a default when either is null. Zoom needs a fixed order: getZooms fills
 * settings.zoomValues, and setZoom accepts only values from that list. pushImage hands an image to
 * videoCapture, and a null image restarts camera capture first.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.QNCameraEventListener;
import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNCameraVideoTrack;
import com.qiniu.droid.rtc.QNCameraVideoTrackConfig;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.core.VideoFrameProcessor;
import com.qiniu.droid.rtc.core.ImageTextureRenderer;
import com.qiniu.droid.rtc.media.MediaSettings;
import com.qiniu.droid.rtc.model.QNImage;
import com.qiniu.droid.rtc.model.QNVideoWaterMark;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.utils.JsonUtils;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CameraVideoTrackImpl extends LocalVideoTrackImpl implements QNCameraVideoTrack {

    /**
     * Supplies the width, height and frame rate that startCapture reads; it must be set before
     * startCapture runs while videoCapture is non-null.
     */
    public QNCameraVideoTrackConfig captureConfig;

    /**
     * Receives beauty settings and owns the watermark renderer; setBeauty dereferences it without
     * a null check, while setWaterMark and destroy skip it when null.
     */
    public VideoFrameProcessor beautyProcessor;
    /**
     * Assigned once in the constructor and also stored as the parent's videoSource, so camera
     * methods and the parent work on the same object.
     */
    public MediaSettings videoCapture;

    /**
     * Last enabled state reported through a SetBeauty event; setBeauty compares against it so that
     * an event is recorded only when the state flips.
     */
    private boolean beautyEnabled;

    public CameraVideoTrackImpl(long handle) {
        super(handle);
        videoSource = videoCapture = new MediaSettings();
    }

    @Override
    public void startCapture() {
        RtcLogger.logDebug("startCameraCapture");
        // The Java-side capture starts even when the native track is missing; only the native
        // start below is skipped in that case.
        if (this.videoCapture != null) {
            // Passing null before starting is the same call pushImage uses when it returns from
            // image mode to the camera.
            this.videoCapture.pushImage(null);
            this.videoCapture.startCapture(this.captureConfig.getVideoCaptureConfig().getWidth(),
                    this.captureConfig.getVideoCaptureConfig().getHeight(),
                    this.captureConfig.getVideoCaptureConfig().getFrameRate());
        }

        if (!isNativeReady()) {
            logMissingNative();
            return;
        }

        nativeStartCapture(getNativeTrack());
    }

    @Override
    public void stopCapture() {
        RtcLogger.logDebug("stopCameraCapture");
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired, new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.StopCapture));
        this.videoCapture.stopCapture();
    }

    @Override
    public void switchCamera(QNCameraSwitchResultCallback switchResult) {
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired, new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.SwitchCamera));
        MediaSettings settings = this.videoCapture;
        // The callback is never invoked on either early return, so a caller waiting on it gets no
        // result when there is no capturer or fewer than two cameras.
        if (settings.cameraCapturer == null) {
            RtcLogger.logError("Failed to switch camera. video capture is null");
            return;
        }
        RtcLogger.logInfo("Switch camera");
        MediaSettings.CameraCapturer capture = settings.cameraCapturer;
        MediaSettings.CameraSwitchResultHandler switchHandler = new MediaSettings.CameraSwitchResultHandler(switchResult);
        // With a single camera there is nothing to switch to, so the call logs and stops before
        // the capturer is touched.
        if (capture.cameraCount < 2) {
            RtcLogger.logError("Failed to switch camera. The number of camera is less than 2");
            return;
        }
        if (capture.capturer != null) {
            capture.capturer.switchCamera(switchHandler);
        }
    }

    @Override
    public boolean turnLightOn() {
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired, new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.TurnLightOn));
        MediaSettings settings = this.videoCapture;
        if (settings.cameraCapturer == null) {
            RtcLogger.logError("turnLightOn Error: video capture is null");
            return false;
        }
        // Returns whatever the capturer reports for the torch request; false here means there was
        // no capturer.
        return settings.cameraCapturer.setTorchEnabled(true);
    }

    @Override
    public boolean turnLightOff() {
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired, new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.TurnLightOff));
        MediaSettings settings = this.videoCapture;
        if (settings.cameraCapturer == null) {
            RtcLogger.logError("turnLightOff Error: video capture is null");
            return false;
        }
        return settings.cameraCapturer.setTorchEnabled(false);
    }

    @Override
    public void manualFocus(float x, float y, int width, int height) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putJsonSafe(jsonObject, "x", x);
        JsonUtils.putJsonSafe(jsonObject, "y", y);
        JsonUtils.putJsonSafe(jsonObject, "viewWidth", width);
        JsonUtils.putJsonSafe(jsonObject, "viewHeight", height);
        QNRTCNative.recordPlatformEvent(
                PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(
                        PlatformEvent.EventAPIFired.API.SetManualFocus,
                        jsonObject.toString()
                )
        );
        MediaSettings settings = this.videoCapture;
        // x and y are given in view coordinates together with the view size, and the capturer
        // receives them unchanged.
        if (settings.cameraCapturer == null) {
            RtcLogger.logError("manualFocus Error: video capture is null");
            return;
        }
        MediaSettings.CameraCapturer capture = settings.cameraCapturer;
        if (capture.capturer != null) {
            capture.capturer.manualFocus(x, y, width, height);
        }
    }

    @Override
    public void setExposureCompensation(int value) {
        QNRTCNative.recordPlatformEvent(
                PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(
                        PlatformEvent.EventAPIFired.API.SetExposureCompensation,
                        true
                )
        );
        MediaSettings settings = this.videoCapture;
        if (settings.cameraCapturer == null) {
            RtcLogger.logWarning("setExposureCompensation error: video capture is null");
            return;
        }
        MediaSettings.CameraCapturer capture = settings.cameraCapturer;
        if (capture.capturer != null) {
            capture.capturer.setExposureCompensation(value);
        }
    }

    @Override
    public int getMaxExposureCompensation() {
        QNRTCNative.recordPlatformEvent(
                PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(
                        PlatformEvent.EventAPIFired.API.GetMaxExposureCompensation
                )
        );
        // Returns 0 when there is no camera capturer or no inner capturer, so 0 cannot be told
        // apart from a real limit of 0.
        MediaSettings settings = this.videoCapture;
        if (settings.cameraCapturer == null) {
            RtcLogger.logWarning("getMaxExposureCompensation error: video capture is null");
        } else {
            MediaSettings.CameraCapturer capture = settings.cameraCapturer;
            if (capture.capturer != null) {
                return capture.capturer.getMaxExposureCompensation();
            }
        }
        return 0;
    }

    @Override
    public int getMinExposureCompensation() {
        QNRTCNative.recordPlatformEvent(
                PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(
                        PlatformEvent.EventAPIFired.API.GetMinExposureCompensation
                )
        );
        // Same fallback as the maximum: 0 when no capturer is available.
        MediaSettings settings = this.videoCapture;
        if (settings.cameraCapturer == null) {
            RtcLogger.logWarning("getMinExposureCompensation error: video capture is null");
        } else {
            MediaSettings.CameraCapturer capture = settings.cameraCapturer;
            if (capture.capturer != null) {
                return capture.capturer.getMinExposureCompensation();
            }
        }
        return 0;
    }

    @Override
    public void setZoom(float value) {
        QNRTCNative.recordPlatformEvent(
                PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(
                        PlatformEvent.EventAPIFired.API.SetZoom,
                        true
                )
        );
        MediaSettings settings = this.videoCapture;
        if (settings.cameraCapturer == null) {
            RtcLogger.logWarning("setZoom error: video capture is null");
            return;
        }
        // zoomValues stays null until getZooms succeeds, and getZooms also sets it back to null
        // when the capturer reports no ratios.
        if (settings.zoomValues != null) {
            // the capturer expects the index of the zoom value in the supported list
            int zoomIndex = settings.zoomValues.indexOf(value);
            if (zoomIndex >= 0) {
                MediaSettings.CameraCapturer capture = settings.cameraCapturer;
                if (capture.capturer != null) {
                    capture.capturer.setZoom(zoomIndex);
                }
                return;
            }
            RtcLogger.logWarning("setZoom failed, invalid value.");
            return;
        }
        RtcLogger.logWarning("setZoom failed, must call getZooms first.");
    }

    @Override
    public List<Float> getZooms() {
        QNRTCNative.recordPlatformEvent(
                PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(
                        PlatformEvent.EventAPIFired.API.GetSupportZooms
                )
        );
        MediaSettings settings = this.videoCapture;
        if (settings.cameraCapturer == null) {
            RtcLogger.logWarning("getZooms error: video capture is null");
            return null;
        }
        MediaSettings.CameraCapturer capture = settings.cameraCapturer;
        List<Integer> zoomRatios;
        if (capture.capturer != null) {
            zoomRatios = capture.capturer.getZoomRatios();
        } else {
            zoomRatios = null;
        }
        if (zoomRatios != null) {
            // Ratios come back as integers scaled by 100, so dividing by 100.0F turns 100, 150 and
            // 200 into 1.0, 1.5 and 2.0.
            settings.zoomValues = new ArrayList<>(zoomRatios.size());
            for (Integer ratio : zoomRatios) {
                settings.zoomValues.add(Float.valueOf(ratio.intValue() / 100.0F));
            }
        } else {
            settings.zoomValues = null;
        }
        RtcLogger.logInfo("get zoom values: " + settings.zoomValues);
        // Returns the cached list itself, the same one setZoom searches.
        return settings.zoomValues;
    }

    @Override
    public void setMirror(boolean mirror) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putJsonSafe(jsonObject, "mirror", mirror);
        QNRTCNative.recordPlatformEvent(
                PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(
                        PlatformEvent.EventAPIFired.API.SetMirror,
                        jsonObject.toString()
                )
        );
        this.videoCapture.setMirror(mirror);
    }

    @Override
    public void setPreviewEnabled(boolean enable) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putJsonSafe(jsonObject, "enabled", enable);
        QNRTCNative.recordPlatformEvent(
                PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(
                        PlatformEvent.EventAPIFired.API.SetPreviewEnabled,
                        jsonObject.toString()
                )
        );
        // This only flips the flag on the frame sinks; capture itself keeps running.
        this.videoCapture.frameSinks.enabled = enable;
    }

    @Override
    public void setBeauty(QNBeautySetting setting) {
        // A null setting counts as disabling: it records the event and clears beautyEnabled, but
        // beautyProcessor is left untouched.
        if (setting == null) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putJsonSafe(jsonObject, "enabled", Boolean.FALSE);
            QNRTCNative.recordPlatformEvent(
                    PlatformEvent.PlatformEventType.APIFired,
                    new PlatformEvent.EventAPIFired(
                            PlatformEvent.EventAPIFired.API.SetBeauty,
                            jsonObject.toString()
                    )
            );
            this.beautyEnabled = false;
            return;
        }
        // An event is recorded only when the enabled state changes, so repeated calls with new
        // levels while enabled record nothing.
        if (this.beautyEnabled != setting.isEnabled()) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putJsonSafe(jsonObject, "enabled", setting.isEnabled());
            if (setting.isEnabled()) {
                JsonUtils.putJsonSafe(jsonObject, "whiten", setting.getWhiten());
                JsonUtils.putJsonSafe(jsonObject, "redden", setting.getRedden());
                JsonUtils.putJsonSafe(jsonObject, "smooth_level", setting.getSmoothLevel());
            }
            QNRTCNative.recordPlatformEvent(
                    PlatformEvent.PlatformEventType.APIFired,
                    new PlatformEvent.EventAPIFired(
                            PlatformEvent.EventAPIFired.API.SetBeauty,
                            jsonObject.toString()
                    )
            );
            this.beautyEnabled = setting.isEnabled();
        }
        // Every non-null setting is forwarded to the processor, whether or not an event was
        // recorded.
        beautyProcessor.setBeautySetting(setting);
    }

    @Override
    public int pushImage(QNImage image) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putJsonSafe(jsonObject, "is_push_image", image != null);
        if (image != null) {
            String resource;
            // The event's resource is the first source present: the path, then the resource id
            // unless it is -1, then the bitmap's toString, otherwise an empty string.
            if (image.getResourcePath() != null) {
                resource = image.getResourcePath();
            } else if (image.getResourceId() != -1) {
                resource = String.valueOf(image.getResourceId());
            } else if (image.getResourceBitmap() != null) {
                resource = image.getResourceBitmap().toString();
            } else {
                resource = "";
            }
            JsonUtils.putJsonSafe(jsonObject, "resource", resource);
        }
        QNRTCNative.recordPlatformEvent(
                PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(
                        PlatformEvent.EventAPIFired.API.PushImage,
                        jsonObject.toString()
                )
        );
        // An invalid image is rejected with 10053 after the event has already been recorded; a
        // valid push returns 0.
        if (image != null && !image.isValidate()) {
            RtcLogger.logError("Invalid image!");
            return 10053;
        }

        if (image == null) {
            // A null image means going back to the camera, so capture is restarted before null is
            // forwarded as well.
            startCapture();
        }

        this.videoCapture.pushImage(image);
        return 0;
    }

    @Override
    public void setWaterMark(QNVideoWaterMark watermark) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putJsonSafe(jsonObject, "use_watermark", watermark != null);
        if (watermark != null) {
            JsonUtils.putJsonSafe(jsonObject, "x", watermark.getX());
            JsonUtils.putJsonSafe(jsonObject, "y", watermark.getY());
            JsonUtils.putJsonSafe(jsonObject, "width", watermark.getWidth());
            JsonUtils.putJsonSafe(jsonObject, "height", watermark.getHeight());
            JsonUtils.putJsonSafe(jsonObject, "alpha", watermark.getAlpha());
        }
        QNRTCNative.recordPlatformEvent(
                PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(
                        PlatformEvent.EventAPIFired.API.SetWaterMark,
                        jsonObject.toString()
                )
        );
        // The watermark is stored on the renderer and flagged as changed; a null watermark is
        // stored the same way. Without a processor the call only records the event.
        if (this.beautyProcessor != null) {
            ImageTextureRenderer waterMarkRenderer = beautyProcessor.waterMarkRenderer;
            waterMarkRenderer.waterMark = watermark;
            waterMarkRenderer.waterMarkChanged = true;
        }
    }

    @Override
    public void setCameraEventListener(QNCameraEventListener listener) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putJsonSafe(jsonObject, "valid_listener", listener != null);
        QNRTCNative.recordPlatformEvent(
                PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(
                        PlatformEvent.EventAPIFired.API.SetCameraEventListener,
                        jsonObject.toString()
                )
        );
        MediaSettings settings = this.videoCapture;
        RtcLogger.logDebug("setCameraVideoCallback()");
        // The listener is written while holding settings.lock, so any code that reads it under the
        // same lock sees a complete update.
        synchronized (settings.lock) {
            settings.cameraEventListener = listener;
        }
    }

    @Override
    public void destroy() {
        // The parent is torn down first, and then the beauty processor is marked released.
        super.destroy();
        VideoFrameProcessor processor = this.beautyProcessor;
        if (processor != null) {
            RtcLogger.logDebug("dispose()");
            if (!processor.released) {
                processor.released = true;
            }
        }
    }

    private static native void nativeStartCapture(long handle);

}
