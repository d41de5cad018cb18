package com.qiniu.droid.rtc;

import java.util.Map;

/**
 * Relay outcome for start, update and stop, delivered as one QNMediaRelayState per String key.
 */
public interface QNMediaRelayResultCallback {

    void onResult(Map<String, QNMediaRelayState> map);

    /**
     * 在媒体跨房接口调用错误时触发该回调
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    void onError(int errorCode, String errorMessage);
}
