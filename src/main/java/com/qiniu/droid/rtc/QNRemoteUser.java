/*
 * Read-only view of a remote user's ID, user data and its video and audio tracks.
 */
package com.qiniu.droid.rtc;

import java.util.List;

public interface QNRemoteUser {

    String getUserID();

    String getUserData();

    List<QNRemoteVideoTrack> getVideoTracks();

    List<QNRemoteAudioTrack> getAudioTracks();
}
