package com.qiniu.droid.rtc;

/**
 * Downlink figures for one subscribed remote video track. The fields are public and can be changed.
 */
public class QNRemoteVideoTrackStats {
    /**
     * 下行帧率
     */
    public int downlinkFrameRate;
    /**
     * 下行码率
     */
    public int downlinkBitrate;
    /**
     * 下行丢包率
     */
    public int downlinkLostRate;
    /**
     * 远端上行 RTT
     */
    public int uplinkRTT;
    /**
     * 远端上行丢包率
     */
    public int uplinkLostRate;
    /**
     * 当前接收的码率档位
     */
    public QNTrackProfile profile;

    /**
     * Package-private, so only code in this package creates instances.
     */
    QNRemoteVideoTrackStats(int downlinkFrameRate, int downlinkBitrate, int downlinkLostRate,
                            int uplinkRTT, int uplinkLostRate, QNTrackProfile profile) {
        this.downlinkFrameRate = downlinkFrameRate;
        this.downlinkBitrate = downlinkBitrate;
        this.downlinkLostRate = downlinkLostRate;
        this.uplinkRTT = uplinkRTT;
        this.uplinkLostRate = uplinkLostRate;
        this.profile = profile;
    }

    @Override
    public String toString() {
        return "QNRemoteVideoTrackStats{" +
                "downlinkFrameRate=" + downlinkFrameRate +
                ", downlinkBitrate=" + downlinkBitrate +
                ", downlinkLostRate=" + downlinkLostRate +
                ", uplinkRTT=" + uplinkRTT +
                ", uplinkLostRate=" + uplinkLostRate +
                ", profile=" + profile +
                '}';
    }
}
