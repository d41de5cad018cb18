package com.qiniu.droid.rtc;

/**
 * 切换摄像头的结果回调
 */
public interface QNCameraSwitchResultCallback {
    /**
     * 切换成功
     *
     * @param isFrontCamera 切换后是否为前置摄像头
     */
    void onSwitched(boolean isFrontCamera);

    /**
     * 切换失败
     *
     * @param errorMessage 错误信息
     */
    void onError(String errorMessage);
}
