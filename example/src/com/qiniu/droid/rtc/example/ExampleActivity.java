/*
 * Example: one screen of an app that uses the library. It initializes the RTC core, joins a room
 * with a token from the room server stand-in, publishes a microphone and a camera track, subscribes
 * to a remote user's tracks, sends and receives a message, leaves and deinitializes; then it
 * registers for push and posts a local notification. Each call's result and each event is printed.
 * The remote user is played by RoomServer (stubs/engine), in place of another device.
 */
package com.qiniu.droid.rtc.example;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.alibaba.fastjson.JSONObject;
import com.qiniu.droid.rtc.QNAudioVolumeInfo;
import com.qiniu.droid.rtc.QNCameraVideoTrack;
import com.qiniu.droid.rtc.QNCameraVideoTrackConfig;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNConnectionDisconnectedInfo;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNMediaRelayState;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.QNPublishResultCallback;
import com.qiniu.droid.rtc.QNRTCClient;
import com.qiniu.droid.rtc.QNRTCClientConfig;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNTrack;
import com.qiniu.droid.rtc.core.RtcCoreManager;
import com.qiniu.droid.rtc.engine.RoomServer;

import io.telbetro.GN;
import io.telbetro.TelbeTroListener;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Runs the whole session as a chain of callbacks, each handler starting the next step: join,
 * publish, the remote user's tracks, a message exchange, leave, deinit, registration and the
 * notification. If a step fails or an event never arrives, done stays false.
 */
public class ExampleActivity extends Activity implements QNClientEventListener, TelbeTroListener {
    private static final String ROOM = "example-room";
    private static final String USER = "alice";
    /**
     * The remote user's ID; the local message is addressed to it and its inbox is read back.
     */
    private static final String REMOTE_USER = "bob";

    /** Set once the last step has run; the launcher waits for it. */
    public volatile boolean done;
    /**
     * Set in onCreate before join, so each room callback finds it set.
     */
    private QNRTCClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any client or track is created here. It uses default settings and a lambda
        // that prints each audio route change.
        RtcCoreManager.init(this, new QNRTCSetting(), device -> print("onAudioRouteChanged", device));
        print("init", "done");
        // This activity is the client's event listener, so every room event below comes back to
        // it.
        client = RtcCoreManager.createClient(new QNRTCClientConfig(), this);
        print("createClient", client.getConnectionState());
        // The token binds ROOM and USER; join then sends "example user" as the user data.
        String token = RoomServer.issueToken(ROOM, USER);
        print("RoomServer.issueToken", token);
        client.join(token, "example user");
        // Reads the state right after join; the steps that need a connection wait for CONNECTED in
        // onConnectionStateChanged.
        print("join", client.getConnectionState());
    }

    @Override
    public void onConnectionStateChanged(QNConnectionState state, QNConnectionDisconnectedInfo info) {
        print("onConnectionStateChanged", state + (info == null ? "" : " " + info));
        // Tracks are created and published only once the connection is up.
        if (state == QNConnectionState.CONNECTED) {
            QNMicrophoneAudioTrack microphone = RtcCoreManager.createMicrophoneAudioTrack(new QNMicrophoneAudioTrackConfig("microphone"));
            QNCameraVideoTrack camera = RtcCoreManager.createCameraVideoTrack(new QNCameraVideoTrackConfig("camera"));
            print("createTracks", microphone.getTag() + ", " + camera.getTag());
            // Both tracks go in one publish call; success continues in onPublished and failure
            // ends in onError.
            client.publish(new QNPublishResultCallback() {
                @Override
                public void onPublished() {
                    print("onPublished", "track ids " + ids(client.getPublishedTracks()));
                    // The other device's part: a remote user joins and publishes its tracks.
                    RoomServer.addUser(ROOM, REMOTE_USER, "remote user");
                    // The remote side publishes only after the local publish succeeds: audio
                    // first, then 640x480 video at 15 fps, each call's result printed.
                    print("RoomServer.publishAudio", RoomServer.publishAudio(ROOM, REMOTE_USER, "mic"));
                    print("RoomServer.publishVideo", RoomServer.publishVideo(ROOM, REMOTE_USER, "cam", 640, 480, 15));
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Nothing follows a publish error, so done stays false and the launcher's wait
                    // ends at its deadline.
                    print("publish onError", errorCode + " " + errorMessage);
                }
            }, microphone, camera);
        } else if (state == QNConnectionState.DISCONNECTED) {
            // Any disconnection, whether from leave or not, deinitializes the engine and moves on
            // to registration.
            RtcCoreManager.deinit();
            print("deinit", "done");
            // The activity serves as both context and listener, so onRegisterSuccess or
            // onRegisterFailed below finishes the run.
            GN.register(this, this);
        }
    }

    @Override
    public void onUserJoined(String remoteUserID, String userData) {
        print("onUserJoined", remoteUserID + " " + userData);
    }

    @Override
    public void onUserReconnecting(String remoteUserID) {
        print("onUserReconnecting", remoteUserID);
    }

    @Override
    public void onUserReconnected(String remoteUserID) {
        print("onUserReconnected", remoteUserID);
    }

    @Override
    public void onUserLeft(String remoteUserID) {
        print("onUserLeft", remoteUserID);
    }

    @Override
    public void onUserPublished(String remoteUserID, List<QNRemoteTrack> trackList) {
        print("onUserPublished", remoteUserID + " " + ids(trackList));
    }

    @Override
    public void onUserUnpublished(String remoteUserID, List<QNRemoteTrack> trackList) {
        print("onUserUnpublished", remoteUserID + " " + ids(trackList));
    }

    @Override
    public void onSubscribed(String remoteUserID, List<QNRemoteAudioTrack> remoteAudioTracks, List<QNRemoteVideoTrack> remoteVideoTracks) {
        print("onSubscribed", remoteUserID + " audio " + ids(remoteAudioTracks) + " video " + ids(remoteVideoTracks));
        // Only a subscription that carries video starts the exchange; if audio and video arrive in
        // separate calls, the audio-only call does nothing here.
        if (!remoteVideoTracks.isEmpty()) {
            // Message "m1" goes only to the remote user, and that user's inbox is printed next to
            // show the delivery.
            client.sendMessage(List.of(REMOTE_USER), "m1", "hello " + REMOTE_USER);
            print("RoomServer.inbox", RoomServer.inbox(ROOM, REMOTE_USER));
            // The other device answers.
            RoomServer.sendMessage(ROOM, REMOTE_USER, List.of(USER), "m2", "hello " + USER);
        }
    }

    @Override
    public void onMessageReceived(QNCustomMessage message) {
        print("onMessageReceived", message);
        // The first message received, from any sender, ends the session.
        client.leave();
        // Prints the state right after leave; engine teardown waits for the DISCONNECTED event.
        print("leave", client.getConnectionState());
    }

    @Override
    public void onMediaRelayStateChanged(String relayRoom, QNMediaRelayState state) {
        print("onMediaRelayStateChanged", relayRoom + " " + state);
    }

    @Override
    public void onUserVolumeIndication(List<QNAudioVolumeInfo> volumeList) {
    }

    @Override
    public void onRegisterSuccess(String token) {
        print("GN onRegisterSuccess", token);
        // Builds a title, a content line and a payload string that holds the room as JSON, here
        // {"room":"example-room"}.
        JSONObject json = new JSONObject();
        json.put("title", "Example");
        json.put("content", "a local notification");
        json.put("payload", "{\"room\":\"" + ROOM + "\"}");
        GN.createLocalNotification(json);
        // Lists the notifications active now, printing each one's ID and title, to show what was
        // posted.
        for (StatusBarNotification n : ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).getActiveNotifications()) {
            print("GN.createLocalNotification", n.getId() + " " + n.getNotification().extras.getString(Notification.EXTRA_TITLE));
        }
        // Set last, after the notification check.
        done = true;
    }

    @Override
    public void onRegisterFailed(int errorCode, String error) {
        print("GN onRegisterFailed", errorCode + " " + error);
        // A failed registration also ends the run, so the launcher stops waiting and no
        // notification is posted.
        done = true;
    }

    private static List<String> ids(List<? extends QNTrack> tracks) {
        // Keeps the list order; an empty list gives an empty result.
        return tracks.stream().map(QNTrack::getTrackID).collect(Collectors.toList());
    }

    private static void print(String step, Object result) {
        // The result is concatenated, so null prints as null and any other object prints through
        // its toString.
        System.out.println("[example] " + step + ": " + result);
    }
}
