package com.qiniu.droid.rtc;

/**
 * Uplink figures for one encoded layer of a local video track. The fields are public and can be
 * changed.
 */
public class QNLocalVideoTrackStats {
    /**
     * 该层的码率档位
     */
    public QNTrackProfile profile;
    /**
     * 上行帧率
     */
    public int uplinkFrameRate;
    /**
     * 上行码率
     */
    public int uplinkBitrate;
    /**
     * 上行 RTT
     */
    public int uplinkRTT;
    /**
     * 上行丢包率
     */
    public int uplinkLostRate;

    /**
     * Package-private, so only code in this package creates instances.
     */
    QNLocalVideoTrackStats(QNTrackProfile profile, int uplinkFrameRate, int uplinkBitrate, int uplinkRTT, int uplinkLostRate) {
        this.profile = profile;
        this.uplinkFrameRate = uplinkFrameRate;
        this.uplinkBitrate = uplinkBitrate;
        this.uplinkRTT = uplinkRTT;
        this.uplinkLostRate = uplinkLostRate;
    }

    @Override
    public String toString() {
        return "QNLocalVideoTrackStats{" +
                "profile=" + profile +
                ", uplinkFrameRate=" + uplinkFrameRate +
                ", uplinkBitrate=" + uplinkBitrate +
                ", uplinkRTT=" + uplinkRTT +
                ", uplinkLostRate=" + uplinkLostRate +
                '}';
    }
}
