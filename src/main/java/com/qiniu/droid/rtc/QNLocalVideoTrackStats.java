/*
 * Uplink frame rate, bitrate, round-trip time and loss rate of one encoded layer, tagged with its
 * profile. The fields are public and mutable, but only this package can construct the object.
 */
package com.qiniu.droid.rtc;

/**
 * Uplink figures for one encoded layer of a local video track.
 */
public class QNLocalVideoTrackStats {
    /**
     * 该层的码率档位
     */
    public QNTrackProfile profile;
    public int uplinkFrameRate;
    public int uplinkBitrate;
    public int uplinkRTT;
    public int uplinkLostRate;

    QNLocalVideoTrackStats(QNTrackProfile profile, int uplinkFrameRate, int uplinkBitrate, int uplinkRTT, int uplinkLostRate) {
        this.profile = profile;
        this.uplinkFrameRate = uplinkFrameRate;
        this.uplinkBitrate = uplinkBitrate;
        this.uplinkRTT = uplinkRTT;
        this.uplinkLostRate = uplinkLostRate;
    }
}
