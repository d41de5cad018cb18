/*
 * Stand-in for the native half of com.qiniu.droid.rtc.QNRTCClient (the RTC core's room client),
 * as a Robolectric shadow: each native goes to the Client record behind the handle, under Engine.LOCK.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.QNClientRole;
import com.qiniu.droid.rtc.QNClientRoleResultCallback;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNDirectLiveStreamingConfig;
import com.qiniu.droid.rtc.QNLiveStreamingListener;
import com.qiniu.droid.rtc.QNLocalTrack;
import com.qiniu.droid.rtc.QNMediaRelayConfiguration;
import com.qiniu.droid.rtc.QNMediaRelayResultCallback;
import com.qiniu.droid.rtc.QNNetworkQualityListener;
import com.qiniu.droid.rtc.QNPublishResultCallback;
import com.qiniu.droid.rtc.QNRTCClient;
import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNRemoteUser;
import com.qiniu.droid.rtc.QNTrack;
import com.qiniu.droid.rtc.QNTranscodingLiveStreamingConfig;
import com.qiniu.droid.rtc.QNTranscodingLiveStreamingTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

@Implements(value = QNRTCClient.class, isInAndroidSdk = false)
public class ShadowQNRTCClient {

    private static void run(long h, Consumer<Client> action) {
        synchronized (Engine.LOCK) {
            Object c = Engine.get(h);
            if (c instanceof Client) {
                action.accept((Client) c);
            }
        }
    }

    private static <T> T get(long h, Function<Client, T> getter, T none) {
        synchronized (Engine.LOCK) {
            Object c = Engine.get(h);
            return c instanceof Client ? getter.apply((Client) c) : none;
        }
    }

    @Implementation
    protected static void nativeSetAutoSubscribe(long h, boolean autoSubscribe) {
        run(h, c -> c.setAutoSubscribe(autoSubscribe));
    }

    @Implementation
    protected static void nativeSetClientRole(long h, QNClientRole clientRole, QNClientRoleResultCallback callback) {
        run(h, c -> c.setClientRole(clientRole, callback));
    }

    @Implementation
    protected static void nativeJoin(long h, String roomToken, String userData) {
        run(h, c -> c.join(roomToken, userData));
    }

    @Implementation
    protected static void nativeLeave(long h) {
        run(h, Client::leave);
    }

    @Implementation
    protected static void nativePublish(long h, List<QNLocalTrack> tracks, QNPublishResultCallback resultCallback) {
        run(h, c -> c.publish(tracks, resultCallback));
    }

    @Implementation
    protected static void nativeUnPublish(long h, List<QNLocalTrack> tracks) {
        run(h, c -> c.unpublish(tracks));
    }

    @Implementation
    protected static void nativeSubscribe(long h, List<QNRemoteTrack> tracks) {
        run(h, c -> c.subscribe(tracks));
    }

    @Implementation
    protected static void nativeUnSubscribe(long h, List<QNRemoteTrack> tracks) {
        run(h, c -> c.unsubscribe(tracks));
    }

    @Implementation
    protected static void nativeDestroy(long h) {
        run(h, Client::destroy);
    }

    @Implementation
    protected static void nativeSendMessage(long h, List<String> outerList, String messageID, String content) {
        run(h, c -> c.sendMessage(outerList, messageID, content));
    }

    @Implementation
    protected static void nativeStartDirectStreaming(long h, QNDirectLiveStreamingConfig streamingConfig) {
        run(h, c -> c.startDirect(streamingConfig));
    }

    @Implementation
    protected static void nativeStartTranscodingStreaming(long h, QNTranscodingLiveStreamingConfig streamingConfig) {
        run(h, c -> c.startTranscoding(streamingConfig));
    }

    @Implementation
    protected static void nativeStopDirectStreaming(long h, QNDirectLiveStreamingConfig streamingConfig) {
        run(h, c -> c.stop(streamingConfig, false));
    }

    @Implementation
    protected static void nativeStopTranscodingStreaming(long h, QNTranscodingLiveStreamingConfig streamingConfig) {
        run(h, c -> c.stop(streamingConfig, true));
    }

    @Implementation
    protected static void nativeSetTranscodingTracks(long h, String streamID, List<QNTranscodingLiveStreamingTrack> trackList) {
        run(h, c -> c.transcodingTracks(streamID, trackList, true));
    }

    @Implementation
    protected static void nativeRemoveTranscodingTracks(long h, String streamID, List<QNTranscodingLiveStreamingTrack> trackList) {
        run(h, c -> c.transcodingTracks(streamID, trackList, false));
    }

    @Implementation
    protected static long nativeSetLiveStreamingListener(long h, QNLiveStreamingListener listener) {
        return get(h, c -> c.setLiveListener(listener), 0L);
    }

    @Implementation
    protected static void nativeUnSetLiveStreamingListener(long h, long listenerHandle) {
        run(h, c -> c.unsetLiveListener(listenerHandle));
    }

    @Implementation
    protected static QNConnectionState nativeGetConnectionState(long h) {
        return get(h, Client::state, QNConnectionState.DISCONNECTED);
    }

    @Implementation
    protected static List<QNTrack> nativeGetPublishedTracks(long h) {
        return get(h, Client::publishedTracks, new ArrayList<>());
    }

    @Implementation
    protected static QNRemoteUser nativeGetRemoteUser(long h, String userID) {
        return get(h, c -> c.remoteUser(userID), null);
    }

    @Implementation
    protected static List<QNRemoteUser> nativeGetRemoteUsers(long h) {
        return get(h, Client::remoteUsers, new ArrayList<>());
    }

    @Implementation
    protected static long nativeSetNetworkQualityListener(long h, QNNetworkQualityListener listener) {
        return get(h, c -> c.setQualityListener(listener), 0L);
    }

    @Implementation
    protected static void nativeUnSetNetworkQualityListener(long h, long listenerHandle) {
        Engine.remove(listenerHandle);
        run(h, c -> c.setQualityListener(null));
    }

    @Implementation
    protected static Map nativeGetUserNetworkQuality(long h) {
        return get(h, Client::userQuality, new HashMap<>());
    }

    @Implementation
    protected static Map nativeGetRemoteVideoTrackStats(long h) {
        return get(h, Client::remoteVideoStats, new HashMap<>());
    }

    @Implementation
    protected static Map nativeGetRemoteAudioTrackStats(long h) {
        return get(h, Client::remoteAudioStats, new HashMap<>());
    }

    @Implementation
    protected static Map nativeGetLocalVideoTrackStats(long h) {
        return get(h, Client::localVideoStats, new HashMap<>());
    }

    @Implementation
    protected static Map nativeGetLocalAudioTrackStats(long h) {
        return get(h, Client::localAudioStats, new HashMap<>());
    }

    @Implementation
    protected static void nativeStartMediaRelay(long h, QNMediaRelayConfiguration configuration, QNMediaRelayResultCallback callback) {
        run(h, c -> c.startRelay(configuration, callback));
    }

    @Implementation
    protected static void nativeUpdateMediaRelay(long h, QNMediaRelayConfiguration configuration, QNMediaRelayResultCallback callback) {
        run(h, c -> c.updateRelay(configuration, callback));
    }

    @Implementation
    protected static void nativeStopMediaRelay(long h, QNMediaRelayResultCallback callback) {
        run(h, c -> c.stopRelay(callback));
    }

    @Implementation
    protected static void nativeEnableAudioVolumeIndication(long h, int interval) {
        run(h, c -> c.enableVolumeIndication(interval));
    }
}
