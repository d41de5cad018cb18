/*
 * Result of switchCamera: the new facing on success, or an error message on failure.
 */
package com.qiniu.droid.rtc;

public interface QNCameraSwitchResultCallback {
    /**
     * 切换成功
     *
     * @param isFrontCamera 切换后是否为前置摄像头
     */
    void onSwitched(boolean isFrontCamera);

    void onError(String errorMessage);
}
