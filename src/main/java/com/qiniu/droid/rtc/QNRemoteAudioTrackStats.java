package com.qiniu.droid.rtc;

/**
 * Downlink figures for one subscribed remote audio track. The fields are public and can be changed.
 */
public class QNRemoteAudioTrackStats {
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
     * Package-private, so only code in this package creates instances.
     */
    QNRemoteAudioTrackStats(int downlinkBitrate, int downlinkLostRate, int uplinkRTT, int uplinkLostRate) {
        this.downlinkBitrate = downlinkBitrate;
        this.downlinkLostRate = downlinkLostRate;
        this.uplinkRTT = uplinkRTT;
        this.uplinkLostRate = uplinkLostRate;
    }

    @Override
    public String toString() {
        return "QNRemoteAudioTrackStats{" +
                "downlinkBitrate=" + downlinkBitrate +
                ", downlinkLostRate=" + downlinkLostRate +
                ", uplinkRTT=" + uplinkRTT +
                ", uplinkLostRate=" + uplinkLostRate +
                '}';
    }
}
