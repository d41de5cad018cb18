/*
 * Plain holder of four int figures for one remote audio track. The package-private constructor
 * means only this package builds instances, while readers may still overwrite the public fields.
 */
package com.qiniu.droid.rtc;

/**
 * Downlink figures for one subscribed remote audio track.
 */
public class QNRemoteAudioTrackStats {
    public int downlinkBitrate;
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
     * Each argument maps to the field of the same name; nothing is range-checked.
     */
    QNRemoteAudioTrackStats(int downlinkBitrate, int downlinkLostRate, int uplinkRTT, int uplinkLostRate) {
        this.downlinkBitrate = downlinkBitrate;
        this.downlinkLostRate = downlinkLostRate;
        this.uplinkRTT = uplinkRTT;
        this.uplinkLostRate = uplinkLostRate;
    }
}
