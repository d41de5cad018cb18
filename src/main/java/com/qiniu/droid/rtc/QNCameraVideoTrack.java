/*
 * Controls for a camera-fed local video track: starting and stopping capture, switching cameras,
 * torch, focus, exposure, zoom, mirroring, preview, beauty, image replacement and watermark.
 */
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.model.QNImage;
import com.qiniu.droid.rtc.model.QNVideoWaterMark;

import java.util.List;

/**
 * Local video track captured from a camera; capture starts when the track is created.
 */
public interface QNCameraVideoTrack extends QNLocalVideoTrack {

    void startCapture();

    void stopCapture();

    void switchCamera(QNCameraSwitchResultCallback callback);

    boolean turnLightOn();

    boolean turnLightOff();

    void manualFocus(float x, float y, int viewWidth, int viewHeight);

    void setExposureCompensation(int value);

    int getMaxExposureCompensation();

    int getMinExposureCompensation();

    void setZoom(float zoom);

    List<Float> getZooms();

    void setMirror(boolean mirror);

    void setPreviewEnabled(boolean enabled);

    void setBeauty(QNBeautySetting beautySetting);

    /**
     * 推送图片替代摄像头画面，传 null 恢复摄像头画面
     *
     * @return 0 表示成功，其余为错误码
     */
    int pushImage(QNImage image);

    void setWaterMark(QNVideoWaterMark waterMark);

    /**
     * Camera events reach this listener on the capture thread, and its onCameraOpened can return
     * indexes that pick a different capture format.
     */
    void setCameraEventListener(QNCameraEventListener listener);
}
