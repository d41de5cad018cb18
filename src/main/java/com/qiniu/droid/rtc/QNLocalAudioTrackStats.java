/*
 * Holds one set of uplink bitrate, RTT and loss-rate figures for a local audio track as public
 * ints, with a toString for logging.
 */
package com.qiniu.droid.rtc;

public class QNLocalAudioTrackStats {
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
     * Package-private, so only code in this package creates these; the values are stored as given,
     * without checks.
     */
    QNLocalAudioTrackStats(int uplinkBitrate, int uplinkRTT, int uplinkLostRate) {
        this.uplinkBitrate = uplinkBitrate;
        this.uplinkRTT = uplinkRTT;
        this.uplinkLostRate = uplinkLostRate;
    }

    @Override
    public String toString() {
        return "QNLocalAudioTrackStats{" +
                "uplinkBitrate=" + uplinkBitrate +
                ", uplinkRTT=" + uplinkRTT +
                ", uplinkLostRate=" + uplinkLostRate +
                '}';
    }
}
