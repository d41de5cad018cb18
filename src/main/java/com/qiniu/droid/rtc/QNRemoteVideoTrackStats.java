/*
 * Plain holder of video figures for one remote track: five ints and the profile being received.
 * Only this package can construct it, and the public fields stay writable afterwards.
 */
package com.qiniu.droid.rtc;

/**
 * Downlink figures for one subscribed remote video track.
 */
public class QNRemoteVideoTrackStats {
    public int downlinkFrameRate;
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
     * 当前接收的码率档位
     */
    public QNTrackProfile profile;

    /**
     * Arguments map one-to-one to the fields in declaration order. profile is stored as given, so
     * it may be any QNTrackProfile or null.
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
}
