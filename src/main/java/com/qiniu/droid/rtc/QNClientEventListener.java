/*
 * Callbacks one client sends to the listener given at creation. ExampleActivity implements all of
 * them and drives its session from them: connection state, users joining, publishing,
 * subscriptions and messages.
 */
package com.qiniu.droid.rtc;

import java.util.List;

/**
 * Room events of one QNRTCClient, delivered on the main thread.
 */
public interface QNClientEventListener {

    /**
     * 连接状态变化；info 仅在断开时非空
     */
    void onConnectionStateChanged(QNConnectionState state, QNConnectionDisconnectedInfo info);

    void onUserJoined(String remoteUserID, String userData);

    void onUserReconnecting(String remoteUserID);

    void onUserReconnected(String remoteUserID);

    void onUserLeft(String remoteUserID);

    void onUserPublished(String remoteUserID, List<QNRemoteTrack> trackList);

    void onUserUnpublished(String remoteUserID, List<QNRemoteTrack> trackList);

    void onSubscribed(String remoteUserID, List<QNRemoteAudioTrack> remoteAudioTracks, List<QNRemoteVideoTrack> remoteVideoTracks);

    /**
     * Called for a message from a remote user. The message carries the sender, content, ID and
     * timestamp.
     */
    void onMessageReceived(QNCustomMessage message);

    void onMediaRelayStateChanged(String relayRoom, QNMediaRelayState state);

    void onUserVolumeIndication(List<QNAudioVolumeInfo> volumeList);
}
