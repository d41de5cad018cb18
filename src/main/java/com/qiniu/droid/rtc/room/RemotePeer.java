/*
 * Holds one remote user's id, user data and remote tracks, kept in separate video and audio lists.
 * Room code fills the lists through remoteTrackAdded and remoteTrackRemoved and empties them with
 * destroy. The getters return those same lists. Equality and hashing use only userId, so two
 * instances with one id count as the same peer in sets and maps.
 */
package com.qiniu.droid.rtc.room;

import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteUser;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.track.RemoteTrackImpl;
import com.qiniu.droid.rtc.utils.HashUtils;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.util.ArrayList;
import java.util.List;

public class RemotePeer implements QNRemoteUser {
    private String userId;
    private String userData;

    private List<QNRemoteVideoTrack> videoTracks;
    private List<QNRemoteAudioTrack> audioTracks;

    public RemotePeer(String userId, String userData) {
        this.userId = userId;
        this.userData = userData;

        this.videoTracks = new ArrayList<>();
        this.audioTracks = new ArrayList<>();
    }

    /**
     * Each track goes to the video list when isVideo is true and to the audio list otherwise. The
     * cast throws ClassCastException if the track lacks the matching interface, and duplicates are
     * not filtered.
     */
    void remoteTrackAdded(List<RemoteTrackImpl> tracks) {
        for (RemoteTrackImpl track : tracks) {
            if (track.isVideo()) {
                videoTracks.add((QNRemoteVideoTrack) track);
            } else {
                audioTracks.add((QNRemoteAudioTrack) track);
            }
        }
    }

    /**
     * List.remove drops the first element equal to the track and does nothing if the track is
     * absent.
     */
    void remoteTrackRemoved(List<RemoteTrackImpl> tracks) {
        for (RemoteTrackImpl track : tracks) {
            if (track.isVideo()) {
                videoTracks.remove((QNRemoteVideoTrack) track);
            } else {
                audioTracks.remove((QNRemoteAudioTrack) track);
            }
        }
    }

    @Override
    public String getUserID() {
        return this.userId;
    }

    @Override
    public String getUserData() {
        return this.userData;
    }

    @Override
    public List<QNRemoteAudioTrack> getAudioTracks() {
        // Returns the internal list itself, so callers see every later add, remove and clear.
        return this.audioTracks;
    }

    @Override
    public List<QNRemoteVideoTrack> getVideoTracks() {
        return this.videoTracks;
    }

    @Override
    public boolean equals(Object o) {
        // With a null userId this returns false for every argument, including this same instance.
        if (this.userId == null) {
            return false;
        }
        if (o instanceof RemotePeer) {
            return this.userId.equals(((RemotePeer) o).userId);
        }
        return false;
    }

    @Override
    public String toString() {
        if (!TextUtils.isEmpty(this.userData)) {
            return "[ userId : " + this.userId + ", userData: " + this.userData + "]";
        }
        return "[ userId : " + this.userId + "]";
    }

    @Override
    public int hashCode() {
        return HashUtils.hash(23, userId);
    }

    void destroy() {
        this.videoTracks.clear();
        this.audioTracks.clear();
        RtcLogger.logInfo("destroy");
    }
}
