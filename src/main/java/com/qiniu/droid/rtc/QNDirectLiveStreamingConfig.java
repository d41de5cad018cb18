/*
 * Describes a direct live stream of one local audio track, one local video track or both, and
 * turns it into the JSON used to start the stream. The publish URL gets an internal flag appended,
 * and the JSON lists the set tracks by ID.
 */
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.utils.JsonUtils;
import com.qiniu.droid.rtc.utils.RtcLogger;
import com.qiniu.droid.rtc.utils.HashUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class QNDirectLiveStreamingConfig extends QNLiveStreamingConfig {

    private static final String TAG = "QNDirectLiveStreamingConfig";

    private QNLocalVideoTrack mVideoTrack;
    private QNLocalAudioTrack mAudioTrack;
    /**
     * Appended to the publish URL as internal=true or internal=false; it starts as true.
     */
    private boolean mInternalForward = true;

    public QNLocalVideoTrack getVideoTrack() {
        return mVideoTrack;
    }

    public void setVideoTrack(QNLocalVideoTrack videoTrack) {
        mVideoTrack = videoTrack;
    }

    public QNLocalAudioTrack getAudioTrack() {
        return mAudioTrack;
    }

    public void setAudioTrack(QNLocalAudioTrack audioTrack) {
        mAudioTrack = audioTrack;
    }

    /**
     * Picks the separator by whether the URL already has a query: "base" becomes
     * "base?internal=true" and "base?k=v" becomes "base?k=v&internal=true". The URL must be set,
     * since contains is called on it.
     */
    private String getPublishUrlInternal() {
        String url = getUrl();
        String internal = "internal=";
        if (url.contains("?")) {
            internal = "&" + internal;
        } else {
            internal = "?" + internal;
        }
        return getUrl() + internal + mInternalForward;
    }

    @Override
    public int hashCode() {
        // Mixes the stream ID and then the URL into a seed of 23, so two configs with the same ID
        // and URL hash alike whatever their tracks.
        return HashUtils.hash(HashUtils.hash(23, mStreamID), mUrl);
    }

    public JSONObject toJsonObject() {
        JSONObject jsonConfig = new JSONObject();
        JsonUtils.putJsonSafe(jsonConfig, "id", getStreamID());
        JsonUtils.putJsonSafe(jsonConfig, "publishUrl", getPublishUrlInternal());
        // audioOnly is true only when an audio track is set and no video track is.
        JsonUtils.putJsonSafe(jsonConfig, "audioOnly", getAudioTrack() != null && getVideoTrack() == null);

        // The tracks array, with the audio entry first, is left out entirely when neither track is
        // set.
        if (mAudioTrack != null || mVideoTrack != null) {
            JSONArray jsonTracks = new JSONArray();
            if (mAudioTrack != null) {
                JSONObject jsonTrack = new JSONObject();
                JsonUtils.putJsonSafe(jsonTrack, "trackid", mAudioTrack.getTrackID());
                jsonTracks.put(jsonTrack);
            }
            if (mVideoTrack != null) {
                JSONObject jsonTrack = new JSONObject();
                JsonUtils.putJsonSafe(jsonTrack, "trackid", mVideoTrack.getTrackID());
                jsonTracks.put(jsonTrack);
            }
            JsonUtils.putJsonSafe(jsonConfig, "tracks", jsonTracks);
        }

        RtcLogger.logInfo("QNDirectLiveStreamingConfig json : " + jsonConfig.toString());
        return jsonConfig;
    }
}
