package com.qiniu.droid.rtc;

/**
 *  网络状况监听
 */
public interface QNNetworkQualityListener {

    /**
     * 网络状况更新回调
     *
     * @param networkQuality 网络质量信息，此处仅涉及上下行网络质量分级
     */
    void onNetworkQualityNotified(QNNetworkQuality networkQuality);
}
