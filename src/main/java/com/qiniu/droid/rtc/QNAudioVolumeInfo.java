package com.qiniu.droid.rtc;

/**
 * Volume of one user's audio, as reported by onUserVolumeIndication.
 */
public class QNAudioVolumeInfo {
    private final String mUserID;
    private final float mVolume;

    /**
     * One user's ID and volume. Both fields are final.
     */
    public QNAudioVolumeInfo(String userID, float volume) {
        mUserID = userID;
        mVolume = volume;
    }

    public String getUserID() {
        return mUserID;
    }

    public float getVolume() {
        return mVolume;
    }
}
