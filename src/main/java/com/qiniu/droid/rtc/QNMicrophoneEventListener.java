package com.qiniu.droid.rtc;

/**
 * 麦克风事件回调
 */
public interface QNMicrophoneEventListener {
    /**
     * 麦克风采集出错
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    void onError(int errorCode, String message);
}
