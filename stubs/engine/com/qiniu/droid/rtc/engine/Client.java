/*
 * Part of the native RTC core stand-in: one room client (what nativeCreateClient returns a handle
 * to). Holds the connection state, published tracks, remote users and their tracks, live streams,
 * media relays and periodic reports; all events go through the listener or callback Java handed in.
 * Callers hold Engine.LOCK.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNAudioVolumeInfo;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNClientMode;
import com.qiniu.droid.rtc.QNClientRole;
import com.qiniu.droid.rtc.QNClientRoleResultCallback;
import com.qiniu.droid.rtc.QNConnectionDisconnectedInfo;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNDirectLiveStreamingConfig;
import com.qiniu.droid.rtc.QNFileLogHelper;
import com.qiniu.droid.rtc.QNLiveStreamingConfig;
import com.qiniu.droid.rtc.QNLiveStreamingErrorInfo;
import com.qiniu.droid.rtc.QNLiveStreamingListener;
import com.qiniu.droid.rtc.QNLocalAudioTrackStats;
import com.qiniu.droid.rtc.QNLocalTrack;
import com.qiniu.droid.rtc.QNLocalVideoTrackStats;
import com.qiniu.droid.rtc.QNMediaRelayConfiguration;
import com.qiniu.droid.rtc.QNMediaRelayInfo;
import com.qiniu.droid.rtc.QNMediaRelayResultCallback;
import com.qiniu.droid.rtc.QNMediaRelayState;
import com.qiniu.droid.rtc.QNNetworkGrade;
import com.qiniu.droid.rtc.QNNetworkQuality;
import com.qiniu.droid.rtc.QNNetworkQualityListener;
import com.qiniu.droid.rtc.QNPublishResultCallback;
import com.qiniu.droid.rtc.QNRTCClientConfig;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteAudioTrackStats;
import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNRemoteUser;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNRemoteVideoTrackStats;
import com.qiniu.droid.rtc.QNTrack;
import com.qiniu.droid.rtc.QNTranscodingLiveStreamingConfig;
import com.qiniu.droid.rtc.QNTranscodingLiveStreamingTrack;
import com.qiniu.droid.rtc.room.RemotePeer;
import com.qiniu.droid.rtc.track.LocalTrackImpl;
import com.qiniu.droid.rtc.track.RemoteAudioTrackImpl;
import com.qiniu.droid.rtc.track.RemoteTrackImpl;
import com.qiniu.droid.rtc.track.RemoteVideoTrackImpl;
import com.qiniu.droid.rtc.track.TrackImpl;
import com.qiniu.droid.rtc.utils.RtcLogger;

import org.britevel.NV21Buffer;
import org.britevel.VideoFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

final class Client {
    /** QNMediaRelayState native indexes. */
    private static final int RELAY_SUCCESS = 0;
    private static final int RELAY_STOPPED = 1;
    private static final int RELAY_ROOM_CLOSED = 4;

    final long handle;
    private final QNClientEventListener listener;
    private final QNClientMode mode;
    private QNClientRole role;
    private QNConnectionState state = QNConnectionState.DISCONNECTED;
    String userId = "";
    private String roomName;
    private boolean autoSubscribe = true;
    private final List<LocalTrackImpl> published = new ArrayList<>();
    private final Map<String, RemotePeer> peers = new LinkedHashMap<>();
    private final Map<String, TrackRecord> remote = new LinkedHashMap<>();
    private QNLiveStreamingListener liveListener;
    /** Stream id -> request body (direct) or track layout by track id (transcoding). */
    private final Map<String, Object> streams = new HashMap<>();
    /** Destination room -> relay token, for rooms being relayed to. */
    private final Map<String, String> relays = new LinkedHashMap<>();
    private boolean relaying;
    private QNNetworkQualityListener qualityListener;
    private Future<?> qualityTask;
    private Future<?> volumeTask;

    Client(QNRTCClientConfig config, QNClientEventListener listener) {
        if (config == null) {
            config = new QNRTCClientConfig();
        }
        this.mode = config.getMode();
        this.role = config.getRole();
        this.listener = listener;
        this.handle = Engine.put(this);
    }

    private boolean connected() {
        return state == QNConnectionState.CONNECTED || state == QNConnectionState.RECONNECTED;
    }

    private void setState(QNConnectionState s, QNConnectionDisconnectedInfo info) {
        state = s;
        RtcLogger.logInfo("engine: client " + handle + " " + s + (info == null ? "" : " " + info));
        listener.onConnectionStateChanged(s, info);
    }

    QNConnectionState state() {
        return state;
    }

    // ---- connection

    void join(String token, String userData) {
        if (state != QNConnectionState.DISCONNECTED) {
            RtcLogger.logWarning("engine: join ignored in state " + state);
            return;
        }
        setState(QNConnectionState.CONNECTING, null);
        RoomServer.Grant grant = RoomServer.grant(token);
        if (grant == null) {
            setState(QNConnectionState.DISCONNECTED, new QNConnectionDisconnectedInfo(
                    QNConnectionDisconnectedInfo.Reason.ERROR, Engine.ERR_INVALID_TOKEN, "token not issued by the room server"));
            return;
        }
        userId = grant.userId;
        roomName = grant.room;
        RoomServer.Room room = RoomServer.join(this, grant);
        setState(QNConnectionState.CONNECTED, null);
        QNFileLogHelper.getInstance().setRoomInfoAndSave(userId, roomName, grant.appId);
        for (RoomServer.User u : new ArrayList<>(room.users.values())) {
            remoteJoined(u);
        }
    }

    void leave() {
        if (state == QNConnectionState.DISCONNECTED) {
            return;
        }
        teardown();
        setState(QNConnectionState.DISCONNECTED, new QNConnectionDisconnectedInfo(QNConnectionDisconnectedInfo.Reason.LEAVE, 0, ""));
    }

    void roomClosed() {
        teardown();
        setState(QNConnectionState.DISCONNECTED, new QNConnectionDisconnectedInfo(
                QNConnectionDisconnectedInfo.Reason.ROOM_CLOSED, 0, "room " + roomName + " closed"));
    }

    void destroy() {
        if (state != QNConnectionState.DISCONNECTED) {
            teardown();
            state = QNConnectionState.DISCONNECTED;
        }
        setQualityListener(null);
        liveListener = null;
        Engine.remove(handle);
    }

    private void teardown() {
        streams.clear();
        relays.clear();
        relaying = false;
        enableVolumeIndication(0);
        for (LocalTrackImpl t : published) {
            TrackRecord r = Engine.get(t.getNativeTrack());
            if (r != null) {
                r.trackId = "";
            }
        }
        published.clear();
        for (String id : new ArrayList<>(peers.keySet())) {
            dropUser(id);
        }
        RoomServer.left(this, roomName);
    }

    // ---- remote side, driven by the room server

    void remoteJoined(RoomServer.User u) {
        if (!connected() || peers.containsKey(u.id)) {
            return;
        }
        peers.put(u.id, new RemotePeer(u.id, u.userData));
        listener.onUserJoined(u.id, u.userData);
        if (!u.tracks.isEmpty()) {
            remotePublished(u.id, new ArrayList<>(u.tracks.values()));
        }
    }

    void remotePublished(String uid, List<TrackRecord> specs) {
        RemotePeer peer = peers.get(uid);
        if (peer == null) {
            return;
        }
        List<RemoteTrackImpl> added = new ArrayList<>();
        for (TrackRecord spec : specs) {
            TrackRecord r = new TrackRecord();
            r.trackId = spec.trackId;
            r.userId = spec.userId;
            r.tag = spec.tag;
            r.video = spec.video;
            r.muted = spec.muted;
            r.width = spec.width;
            r.height = spec.height;
            r.fps = spec.fps;
            r.multiProfile = spec.multiProfile;
            r.handle = Engine.put(r);
            RemoteTrackImpl t = r.video ? new RemoteVideoTrackImpl(r.handle) : new RemoteAudioTrackImpl(r.handle);
            r.impl = t;
            remote.put(r.trackId, r);
            added.add(t);
        }
        Engine.call(peer, "remoteTrackAdded", added);
        listener.onUserPublished(uid, new ArrayList<>(added));
        if (autoSubscribe) {
            subscribe(new ArrayList<>(added));
        }
    }

    void remoteUnpublished(String uid, List<String> trackIds) {
        RemotePeer peer = peers.get(uid);
        List<RemoteTrackImpl> gone = new ArrayList<>();
        for (String id : trackIds) {
            TrackRecord r = remote.remove(id);
            if (r != null) {
                endSubscription(r);
                gone.add((RemoteTrackImpl) r.impl);
            }
        }
        if (peer == null || gone.isEmpty()) {
            return;
        }
        Engine.call(peer, "remoteTrackRemoved", gone);
        listener.onUserUnpublished(uid, new ArrayList<>(gone));
        for (RemoteTrackImpl t : gone) {
            long h = t.getNativeTrack();
            t.destroy();
            Engine.remove(h);
        }
    }

    void remoteLeft(String uid) {
        if (peers.containsKey(uid)) {
            dropUser(uid);
            listener.onUserLeft(uid);
        }
    }

    private void dropUser(String uid) {
        List<String> ids = new ArrayList<>();
        for (TrackRecord r : remote.values()) {
            if (r.userId.equals(uid)) {
                ids.add(r.trackId);
            }
        }
        List<RemoteTrackImpl> gone = new ArrayList<>();
        for (String id : ids) {
            TrackRecord r = remote.remove(id);
            endSubscription(r);
            gone.add((RemoteTrackImpl) r.impl);
        }
        RemotePeer peer = peers.remove(uid);
        Engine.call(peer, "remoteTrackRemoved", gone);
        for (RemoteTrackImpl t : gone) {
            long h = t.getNativeTrack();
            t.destroy();
            Engine.remove(h);
        }
        Engine.call(peer, "destroy");
    }

    void remoteMuted(String trackId, boolean muted) {
        TrackRecord r = remote.get(trackId);
        if (r != null) {
            r.muted = muted;
            if (muted) {
                r.level = 0;
            }
            if (r.infoListener != null) {
                r.infoListener.onMuteStateChanged(muted);
            }
        }
    }

    /** Counted, metered, handed to the track's frame listener and played out, while subscribed. */
    void remoteAudio(String trackId, byte[] pcm, int sampleRate, int channels) {
        TrackRecord r = remote.get(trackId);
        if (r == null || !r.subscribed || r.muted) {
            return;
        }
        r.level = Engine.level(pcm, pcm.length);
        r.frames++;
        r.bytes += pcm.length;
        QNAudioFrameListener l = r.frameListener;
        if (l != null) {
            ByteBuffer buf = ByteBuffer.allocateDirect(pcm.length);
            buf.put(pcm).rewind();
            l.onAudioFrameAvailable(buf, sampleRate, channels, 2, pcm.length / (2 * channels));
        }
        Media.play(r, pcm, sampleRate, channels);
    }

    void message(QNCustomMessage m) {
        if (connected()) {
            listener.onMessageReceived(m);
        }
    }

    // ---- publish / subscribe

    void publish(List<QNLocalTrack> tracks, QNPublishResultCallback cb) {
        String error = null;
        int code = Engine.ERR_INVALID_PARAMETER;
        if (!connected()) {
            code = Engine.ERR_INVALID_STATE;
            error = "not connected";
        } else if (mode == QNClientMode.LIVE && role == QNClientRole.AUDIENCE) {
            code = Engine.ERR_NO_PERMISSION;
            error = "an audience can not publish";
        } else if (tracks == null || tracks.isEmpty()) {
            error = "no tracks";
        } else {
            for (QNLocalTrack t : tracks) {
                if (!(t instanceof LocalTrackImpl) || !(Engine.get(((LocalTrackImpl) t).getNativeTrack()) instanceof TrackRecord)) {
                    error = "not a live local track: " + t;
                }
            }
        }
        if (error != null) {
            if (cb != null) {
                cb.onError(code, error);
            }
            return;
        }
        for (QNLocalTrack t : tracks) {
            LocalTrackImpl track = (LocalTrackImpl) t;
            if (!published.contains(track)) {
                TrackRecord r = Engine.get(track.getNativeTrack());
                r.trackId = RoomServer.nextTrackId();
                r.userId = userId;
                r.startStats();
                published.add(track);
            }
        }
        if (cb != null) {
            cb.onPublished();
        }
    }

    void unpublish(List<QNLocalTrack> tracks) {
        if (tracks == null) {
            return;
        }
        for (QNLocalTrack t : tracks) {
            if (published.remove(t)) {
                TrackRecord r = Engine.get(((LocalTrackImpl) t).getNativeTrack());
                if (r != null) {
                    r.trackId = "";
                }
            }
        }
    }

    /** A local track was destroyed: it is no longer published. */
    void localDestroyed(Object track) {
        published.remove(track);
    }

    List<QNTrack> publishedTracks() {
        return new ArrayList<>(published);
    }

    void setAutoSubscribe(boolean on) {
        autoSubscribe = on;
    }

    void subscribe(List<QNRemoteTrack> tracks) {
        if (tracks == null || !connected()) {
            return;
        }
        Map<String, List<QNRemoteAudioTrack>> audio = new LinkedHashMap<>();
        Map<String, List<QNRemoteVideoTrack>> video = new LinkedHashMap<>();
        for (QNRemoteTrack t : tracks) {
            TrackRecord r = t instanceof TrackImpl ? Engine.get(((TrackImpl) t).getNativeTrack()) : null;
            if (r == null || remote.get(r.trackId) != r) {
                RtcLogger.logWarning("engine: unknown remote track " + t);
                continue;
            }
            if (r.subscribed) {
                continue;
            }
            r.subscribed = true;
            r.startStats();
            audio.computeIfAbsent(r.userId, k -> new ArrayList<>());
            video.computeIfAbsent(r.userId, k -> new ArrayList<>());
            if (r.video) {
                video.get(r.userId).add((QNRemoteVideoTrack) t);
                startFeed(r);
            } else {
                audio.get(r.userId).add((QNRemoteAudioTrack) t);
            }
        }
        for (String uid : audio.keySet()) {
            listener.onSubscribed(uid, audio.get(uid), video.get(uid));
        }
    }

    void unsubscribe(List<QNRemoteTrack> tracks) {
        if (tracks == null) {
            return;
        }
        for (QNRemoteTrack t : tracks) {
            TrackRecord r = t instanceof TrackImpl ? Engine.get(((TrackImpl) t).getNativeTrack()) : null;
            if (r != null) {
                endSubscription(r);
            }
        }
    }

    /** Blank NV21 frames of the published size, at the published rate, to RemoteVideoTrackImpl.onFrame. */
    private static void startFeed(TrackRecord r) {
        if (r.fps <= 0 || r.width <= 0 || r.height <= 0) {
            return;
        }
        int size = r.width * r.height * 3 / 2;
        r.feed = Engine.every(1000 / r.fps, false, () -> {
            VideoFrame frame = new VideoFrame(new NV21Buffer(new byte[size], r.width, r.height, null), 0, System.nanoTime());
            Engine.call(r.impl, "onFrame", frame);
            frame.release();
            r.frames++;
            r.bytes += size;
        });
    }

    /** Ends a subscription: no more frames; playout stops when no remote audio is left subscribed. */
    private void endSubscription(TrackRecord r) {
        r.subscribed = false;
        if (r.feed != null) {
            r.feed.cancel(false);
            r.feed = null;
        }
        for (TrackRecord o : remote.values()) {
            if (o.subscribed && !o.video) {
                return;
            }
        }
        Media.stopPlay();
    }

    void setClientRole(QNClientRole newRole, QNClientRoleResultCallback cb) {
        if (mode != QNClientMode.LIVE || newRole == null) {
            if (cb != null) {
                cb.onError(mode != QNClientMode.LIVE ? Engine.ERR_NO_PERMISSION : Engine.ERR_INVALID_PARAMETER,
                        mode != QNClientMode.LIVE ? "roles are for live mode" : "role is null");
            }
            return;
        }
        role = newRole;
        if (newRole == QNClientRole.AUDIENCE) {
            unpublish(new ArrayList<>(published));
        }
        if (cb != null) {
            cb.onResult(newRole);
        }
    }

    QNRemoteUser remoteUser(String uid) {
        return peers.get(uid);
    }

    List<QNRemoteUser> remoteUsers() {
        return new ArrayList<>(peers.values());
    }

    void sendMessage(List<String> users, String messageId, String content) {
        if (!connected()) {
            RtcLogger.logWarning("engine: sendMessage while " + state);
            return;
        }
        RoomServer.deliver(roomName, users, new QNCustomMessage(messageId, userId, content, System.currentTimeMillis()));
    }

    // ---- live streaming

    long setLiveListener(QNLiveStreamingListener l) {
        liveListener = l;
        return Engine.put(l);
    }

    void unsetLiveListener(long h) {
        Engine.remove(h);
        liveListener = null;
    }

    private void liveError(String id, QNLiveStreamingErrorInfo.Type type, int code, String message) {
        if (liveListener != null) {
            liveListener.onError(id, new QNLiveStreamingErrorInfo(type, code, message));
        }
    }

    private boolean isPublished(Object track) {
        return track == null || published.contains(track);
    }

    private boolean startChecked(QNLiveStreamingConfig c) {
        String id = c.getStreamID();
        if (!connected()) {
            liveError(id, QNLiveStreamingErrorInfo.Type.START, Engine.ERR_INVALID_STATE, "not connected");
        } else if (c.getUrl() == null || id == null) {
            liveError(id, QNLiveStreamingErrorInfo.Type.START, Engine.ERR_INVALID_PARAMETER, "stream id or url is null");
        } else if (streams.containsKey(id)) {
            liveError(id, QNLiveStreamingErrorInfo.Type.START, Engine.ERR_INVALID_STATE, "stream already started");
        } else {
            return true;
        }
        return false;
    }

    void startDirect(QNDirectLiveStreamingConfig c) {
        if (!startChecked(c)) {
            return;
        }
        if (!isPublished(c.getAudioTrack()) || !isPublished(c.getVideoTrack())) {
            liveError(c.getStreamID(), QNLiveStreamingErrorInfo.Type.START, Engine.ERR_INVALID_PARAMETER, "track not published");
            return;
        }
        streams.put(c.getStreamID(), c.toJsonObject());
        if (liveListener != null) {
            liveListener.onStarted(c.getStreamID());
        }
    }

    void startTranscoding(QNTranscodingLiveStreamingConfig c) {
        if (startChecked(c)) {
            streams.put(c.getStreamID(), new LinkedHashMap<String, QNTranscodingLiveStreamingTrack>());
            if (liveListener != null) {
                liveListener.onStarted(c.getStreamID());
            }
        }
    }

    void stop(QNLiveStreamingConfig c, boolean transcoding) {
        Object s = streams.get(c.getStreamID());
        if (s == null || (s instanceof Map) != transcoding) {
            liveError(c.getStreamID(), QNLiveStreamingErrorInfo.Type.STOP, Engine.ERR_INVALID_STATE, "stream not started");
            return;
        }
        streams.remove(c.getStreamID());
        if (liveListener != null) {
            liveListener.onStopped(c.getStreamID());
        }
    }

    @SuppressWarnings("unchecked")
    void transcodingTracks(String id, List<QNTranscodingLiveStreamingTrack> tracks, boolean add) {
        Object s = streams.get(id);
        if (!(s instanceof Map)) {
            liveError(id, QNLiveStreamingErrorInfo.Type.UPDATE, Engine.ERR_INVALID_STATE, "transcoding stream not started");
            return;
        }
        Map<String, QNTranscodingLiveStreamingTrack> layout = (Map<String, QNTranscodingLiveStreamingTrack>) s;
        for (QNTranscodingLiveStreamingTrack t : tracks) {
            if (add && !remote.containsKey(t.getTrackID()) && !publishedIds().contains(t.getTrackID())) {
                liveError(id, QNLiveStreamingErrorInfo.Type.UPDATE, Engine.ERR_INVALID_PARAMETER, "unknown track " + t.getTrackID());
                return;
            }
        }
        for (QNTranscodingLiveStreamingTrack t : tracks) {
            if (add) {
                layout.put(t.getTrackID(), t);
            } else {
                layout.remove(t.getTrackID());
            }
        }
        if (liveListener != null) {
            liveListener.onTranscodingTracksUpdated(id);
        }
    }

    private List<String> publishedIds() {
        List<String> ids = new ArrayList<>();
        for (LocalTrackImpl t : published) {
            ids.add(t.getTrackID());
        }
        return ids;
    }

    // ---- media relay

    private static QNMediaRelayState relayState(int nativeIndex) {
        return Engine.call(QNMediaRelayState.class, "fromNativeIndex", nativeIndex);
    }

    private QNMediaRelayState relayTo(QNMediaRelayInfo dest) {
        int s = RoomServer.relayState(dest.getRoomName(), dest.getRelayToken());
        if (s == RELAY_SUCCESS) {
            relays.put(dest.getRoomName(), dest.getRelayToken());
        }
        return relayState(s);
    }

    private boolean relayChecked(QNMediaRelayConfiguration c, QNMediaRelayResultCallback cb, boolean running) {
        String error = null;
        int code = Engine.ERR_INVALID_STATE;
        if (!connected()) {
            error = "not connected";
        } else if (relaying != running) {
            error = running ? "media relay not started" : "media relay already started";
        } else if (c == null || !roomName.equals(c.getSrcRoomInfo().getRoomName()) || c.getDestRoomInfoList().isEmpty()) {
            code = Engine.ERR_INVALID_PARAMETER;
            error = "source must be the current room, with at least one destination";
        }
        if (error != null && cb != null) {
            cb.onError(code, error);
        }
        return error == null;
    }

    void startRelay(QNMediaRelayConfiguration c, QNMediaRelayResultCallback cb) {
        if (!relayChecked(c, cb, false)) {
            return;
        }
        relaying = true;
        Map<String, QNMediaRelayState> result = new LinkedHashMap<>();
        for (QNMediaRelayInfo dest : c.getDestRoomInfoList()) {
            if (dest != null) {
                result.put(dest.getRoomName(), relayTo(dest));
            }
        }
        if (cb != null) {
            cb.onResult(result);
        }
    }

    void updateRelay(QNMediaRelayConfiguration c, QNMediaRelayResultCallback cb) {
        if (!relayChecked(c, cb, true)) {
            return;
        }
        Map<String, QNMediaRelayState> result = new LinkedHashMap<>();
        List<String> kept = new ArrayList<>();
        for (QNMediaRelayInfo dest : c.getDestRoomInfoList()) {
            if (dest != null) {
                kept.add(dest.getRoomName());
                result.put(dest.getRoomName(), relays.containsKey(dest.getRoomName()) ? relayState(RELAY_SUCCESS) : relayTo(dest));
            }
        }
        for (String name : new ArrayList<>(relays.keySet())) {
            if (!kept.contains(name)) {
                relays.remove(name);
                result.put(name, relayState(RELAY_STOPPED));
            }
        }
        if (cb != null) {
            cb.onResult(result);
        }
    }

    void stopRelay(QNMediaRelayResultCallback cb) {
        if (!relaying) {
            if (cb != null) {
                cb.onError(Engine.ERR_INVALID_STATE, "media relay not started");
            }
            return;
        }
        Map<String, QNMediaRelayState> result = new LinkedHashMap<>();
        for (String name : relays.keySet()) {
            result.put(name, relayState(RELAY_STOPPED));
        }
        relays.clear();
        relaying = false;
        if (cb != null) {
            cb.onResult(result);
        }
    }

    void relayRoomClosed(String room) {
        if (relays.remove(room) != null) {
            listener.onMediaRelayStateChanged(room, relayState(RELAY_ROOM_CLOSED));
        }
    }

    // ---- network quality, stats, volume

    /**
     * Links inside this process lose nothing and add no delay: a link that carried media in the
     * stats window grades EXCELLENT, one that carried none can not be graded.
     */
    private static QNNetworkGrade grade(List<TrackRecord> flows) {
        for (TrackRecord r : flows) {
            if (r.rates()[1] > 0) {
                return QNNetworkGrade.EXCELLENT;
            }
        }
        return QNNetworkGrade.INVALID;
    }

    private QNNetworkQuality measuredQuality(List<TrackRecord> up, List<TrackRecord> down) {
        return Engine.create(QNNetworkQuality.class, grade(up), grade(down));
    }

    private List<TrackRecord> sending() {
        List<TrackRecord> list = publishedRecords(false);
        list.addAll(publishedRecords(true));
        return list;
    }

    private List<TrackRecord> receiving(String uid) {
        List<TrackRecord> list = new ArrayList<>();
        for (TrackRecord r : remote.values()) {
            if (r.subscribed && (uid == null || uid.equals(r.userId))) {
                list.add(r);
            }
        }
        return list;
    }

    long setQualityListener(QNNetworkQualityListener l) {
        qualityListener = l;
        if (qualityTask != null) {
            qualityTask.cancel(false);
            qualityTask = null;
        }
        if (l == null) {
            return 0;
        }
        qualityTask = Engine.every(2000, true, () -> {
            if (connected() && qualityListener != null) {
                qualityListener.onNetworkQualityNotified(measuredQuality(sending(), receiving(null)));
            }
        });
        return Engine.put(l);
    }

    Map<String, QNNetworkQuality> userQuality() {
        HashMap<String, QNNetworkQuality> map = new HashMap<>();
        for (String uid : peers.keySet()) {
            map.put(uid, measuredQuality(receiving(uid), sending()));
        }
        return map;
    }

    Map<String, QNLocalAudioTrackStats> localAudioStats() {
        HashMap<String, QNLocalAudioTrackStats> map = new HashMap<>();
        for (TrackRecord r : publishedRecords(false)) {
            map.put(r.trackId, Engine.create(QNLocalAudioTrackStats.class, r.rates()[1], 0, 0));
        }
        return map;
    }

    Map<String, List<QNLocalVideoTrackStats>> localVideoStats() {
        HashMap<String, List<QNLocalVideoTrackStats>> map = new HashMap<>();
        for (TrackRecord r : publishedRecords(true)) {
            int[] rates = r.rates();
            List<QNLocalVideoTrackStats> layers = new ArrayList<>();
            layers.add(Engine.create(QNLocalVideoTrackStats.class, r.profile, rates[0], rates[1], 0, 0));
            map.put(r.trackId, layers);
        }
        return map;
    }

    Map<String, QNRemoteAudioTrackStats> remoteAudioStats() {
        HashMap<String, QNRemoteAudioTrackStats> map = new HashMap<>();
        for (TrackRecord r : remote.values()) {
            if (r.subscribed && !r.video) {
                map.put(r.trackId, Engine.create(QNRemoteAudioTrackStats.class, r.rates()[1], 0, 0, 0));
            }
        }
        return map;
    }

    Map<String, QNRemoteVideoTrackStats> remoteVideoStats() {
        HashMap<String, QNRemoteVideoTrackStats> map = new HashMap<>();
        for (TrackRecord r : remote.values()) {
            if (r.subscribed && r.video) {
                int[] rates = r.rates();
                map.put(r.trackId, Engine.create(QNRemoteVideoTrackStats.class, rates[0], rates[1], 0, 0, 0, r.profile));
            }
        }
        return map;
    }

    private List<TrackRecord> publishedRecords(boolean video) {
        List<TrackRecord> list = new ArrayList<>();
        for (LocalTrackImpl t : published) {
            TrackRecord r = Engine.get(t.getNativeTrack());
            if (r != null && r.video == video) {
                list.add(r);
            }
        }
        return list;
    }

    void enableVolumeIndication(int intervalMs) {
        if (volumeTask != null) {
            volumeTask.cancel(false);
            volumeTask = null;
        }
        if (intervalMs <= 0) {
            return;
        }
        volumeTask = Engine.every(intervalMs, true, () -> {
            if (!connected()) {
                return;
            }
            List<QNAudioVolumeInfo> list = new ArrayList<>();
            for (TrackRecord r : publishedRecords(false)) {
                list.add(new QNAudioVolumeInfo(userId, r.level));
            }
            for (TrackRecord r : remote.values()) {
                if (r.subscribed && !r.video) {
                    list.add(new QNAudioVolumeInfo(r.userId, r.level));
                }
            }
            if (!list.isEmpty()) {
                listener.onUserVolumeIndication(list);
            }
        });
    }
}
