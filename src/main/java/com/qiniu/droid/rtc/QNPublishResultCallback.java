package com.qiniu.droid.rtc;

public interface QNPublishResultCallback {

    /**
     * Success counterpart of onError. The publish overloads without a callback pass null here.
     */
    void onPublished();

    /**
     * 在发布接口调用错误时触发该回调
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    void onError(int errorCode, String errorMessage);
}
