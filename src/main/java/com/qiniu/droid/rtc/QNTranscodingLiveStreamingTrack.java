package com.qiniu.droid.rtc;

/**
 * A published track taking part in a transcoded stream.
 */
public class QNTranscodingLiveStreamingTrack {
    /**
     * null until setTrackID is called. The value is never checked.
     */
    private String mTrackID;

    public String getTrackID() {
        return mTrackID;
    }

    public void setTrackID(String trackID) {
        mTrackID = trackID;
    }
}
