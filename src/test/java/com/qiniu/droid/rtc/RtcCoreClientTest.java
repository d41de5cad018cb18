/*
 * Exercises RtcCoreManager and the QNRTCClient it creates under Robolectric, with RoomServer
 * driving the other users, rooms and tokens. Each test runs between a fresh init and deinit and
 * uses a room name made unique per test instance. Every listener and result callback turns its
 * call into a short string in the shared events list. Tests then wait for a string prefix with
 * awaitEvent, which idles the main looper until the event has been posted. Exact ordering is
 * checked by comparing the whole list or a sublist of it.
 */
package com.qiniu.droid.rtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.core.RtcCoreManager;
import com.qiniu.droid.rtc.engine.RoomServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RtcCoreManager and QNRTCClient as an app reaches them; RoomServer plays the other devices. */
@RunWith(RobolectricTestRunner.class)
public class RtcCoreClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A random suffix gives each test instance its own room, so users and tracks that RoomServer
     * holds for one test cannot show up in another.
     */
    private final String room = "room-" + UUID.randomUUID();
    /**
     * Copy-on-write because callbacks append while the test thread reads the list. Entries have
     * the form "kind:args", which is what awaitEvent's prefix match relies on.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Collects every track from onUserPublished in arrival order; remoteUsersTracksAndInfoChanges
     * relies on the audio track being at index 0 and the video track at index 1.
     */
    private final List<QNRemoteTrack> remote = new CopyOnWriteArrayList<>();
    /**
     * Holds the info from the most recent state change; volatile because it is written by the
     * callback and read by the test.
     */
    private volatile QNConnectionDisconnectedInfo info;

    /**
     * Reconnect callbacks record nothing, so no test can wait on them.
     */
    private final QNClientEventListener listener = new QNClientEventListener() {
        public void onConnectionStateChanged(QNConnectionState s, QNConnectionDisconnectedInfo i) {
            events.add("state:" + s);
            info = i;
        }
        public void onUserJoined(String id, String data) { events.add("joined:" + id + ":" + data); }
        public void onUserReconnecting(String id) { }
        public void onUserReconnected(String id) { }
        public void onUserLeft(String id) { events.add("left:" + id); }
        public void onUserPublished(String id, List<QNRemoteTrack> l) {
            events.add("published:" + id + ":" + l.size());
            remote.addAll(l);
        }
        public void onUserUnpublished(String id, List<QNRemoteTrack> l) { events.add("unpublished:" + id + ":" + l.size()); }
        public void onSubscribed(String id, List<QNRemoteAudioTrack> a, List<QNRemoteVideoTrack> v) {
            events.add("subscribed:" + id + ":" + a.size() + ":" + v.size());
        }
        public void onMessageReceived(QNCustomMessage m) { events.add("msg:" + m.getUserID() + ":" + m.getContent()); }
        public void onMediaRelayStateChanged(String r, QNMediaRelayState s) { events.add("relay:" + r + ":" + s); }
        // One event per volume entry, so a wait for "volume:alice" matches the local user's entry
        // on its own.
        public void onUserVolumeIndication(List<QNAudioVolumeInfo> l) { l.forEach(i -> events.add("volume:" + i.getUserID())); }
    };

    private final QNPublishResultCallback published = new QNPublishResultCallback() {
        public void onPublished() { events.add("onPublished"); }
        public void onError(int code, String msg) { events.add("publishError:" + code); }
    };

    private final QNMediaRelayResultCallback relayed = new QNMediaRelayResultCallback() {
        public void onResult(Map<String, QNMediaRelayState> map) { events.add("relayResult:" + map); }
        public void onError(int code, String msg) { events.add("relayError:" + code); }
    };

    @Before
    public void init() {
        // Initialises with a device callback that does nothing; each test starts from this state.
        RtcCoreManager.init(app, new QNRTCSetting(), device -> { });
    }

    @After
    public void deinit() {
        // Without this, the next test's init would be ignored, because a second init while
        // initialised is a no-op (see initOnceDeinitAndInitAgain).
        RtcCoreManager.deinit();
    }

    /** Idles the main looper until cond holds (some events and files come from other threads). */
    static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Any earlier matching event satisfies the wait, so a test that waits twice for the same
     * prefix must remove or clear the old entry first (see the "updated:t" removal).
     */
    private void awaitEvent(String prefix) {
        await(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    /**
     * Joins as "alice" with user data "ad" and returns only once CONNECTED has been reported.
     */
    private QNRTCClient joined(QNRTCClientConfig config) {
        QNRTCClient client = RtcCoreManager.createClient(config, listener);
        client.join(RoomServer.issueToken(room, "alice"), "ad");
        awaitEvent("state:CONNECTED");
        return client;
    }

    @Test
    public void initOnceDeinitAndInitAgain() throws Exception {
        // The handler is taken before the second init so its identity can be compared afterwards.
        Handler audio = RtcCoreManager.getAudioHandler();
        assertNotNull(RtcCoreManager.getAudioDeviceManager());
        QNRTCClient old = joined(new QNRTCClientConfig());
        RtcCoreManager.init(app, new QNRTCSetting(), null);
        assertSame("second init is ignored", audio, RtcCoreManager.getAudioHandler());
        // A second client is refused with null while the one from this init exists.
        assertNull("one client per init", RtcCoreManager.createClient(null, listener));
        RtcCoreManager.deinit();
        assertNull(RtcCoreManager.getAudioHandler());
        // deinit stops the audio handler's thread; the join waits up to 2 s for it to end.
        audio.getLooper().getThread().join(2000);
        assertFalse(audio.getLooper().getThread().isAlive());
        assertEquals(QNConnectionState.DISCONNECTED, old.getConnectionState());
        assertNull(RtcCoreManager.createClient(null, listener));

        RtcCoreManager.init(app, new QNRTCSetting(), null);
        // Cleared so the wait below cannot be met by the CONNECTED event of the old client.
        events.clear();
        joined(new QNRTCClientConfig());
    }

    @Test
    public void joinAndLeaveReportStatesOnMainThread() {
        QNRTCClient client = RtcCoreManager.createClient(new QNRTCClientConfig(), listener);
        client.join(RoomServer.issueToken(room, "alice"));
        // Checked before any looper idle, so a callback made inside join would already show up
        // here.
        assertTrue("events are posted, not called in place", events.isEmpty());
        awaitEvent("state:CONNECTED");
        // Whole-list equality proves exactly these two states were reported, in this order.
        assertEquals(List.of("state:CONNECTING", "state:CONNECTED"), events);
        assertEquals(QNConnectionState.CONNECTED, client.getConnectionState());
        client.leave();
        awaitEvent("state:DISCONNECTED");
        assertEquals(QNConnectionDisconnectedInfo.Reason.LEAVE, info.getReason());
    }

    @Test
    public void badTokenEndsDisconnectedWithInfo() {
        QNRTCClient client = RtcCoreManager.createClient(new QNRTCClientConfig(), listener);
        // The token was never issued by RoomServer, so the join fails after CONNECTING.
        client.join("not-issued", null);
        awaitEvent("state:DISCONNECTED");
        assertEquals(List.of("state:CONNECTING", "state:DISCONNECTED"), events);
        assertEquals(QNConnectionDisconnectedInfo.Reason.ERROR, info.getReason());
        assertNotEquals(0, info.getErrorCode());
    }

    @Test
    public void publishAndUnpublish() {
        QNRTCClient client = joined(new QNRTCClientConfig());
        QNCustomAudioTrack track = RtcCoreManager.createCustomAudioTrack(new QNCustomAudioTrackConfig("a"));
        client.publish(published, track);
        awaitEvent("onPublished");
        // The published list contains the very track object that was passed in, and that track has
        // a non-empty ID once publishing succeeds.
        assertEquals(List.of(track), client.getPublishedTracks());
        assertFalse(track.getTrackID().isEmpty());
        client.unpublish(track);
        // Checked without waiting: unpublish removes the track at once.
        assertTrue(client.getPublishedTracks().isEmpty());
    }

    @Test
    public void publishWhileNotConnectedReportsError() {
        // Never joined, so publishing must fail through the callback and leave nothing published.
        QNRTCClient client = RtcCoreManager.createClient(new QNRTCClientConfig(), listener);
        client.publish(published, RtcCoreManager.createCustomAudioTrack(new QNCustomAudioTrackConfig("a")));
        awaitEvent("publishError:");
        assertTrue(client.getPublishedTracks().isEmpty());
    }

    @Test
    public void remoteUsersTracksAndInfoChanges() {
        QNRTCClient client = joined(new QNRTCClientConfig());
        RoomServer.addUser(room, "bob", "bd");
        String a = RoomServer.publishAudio(room, "bob", "mic");
        // With the default auto-subscribe, bob's one audio track is subscribed: one audio, zero
        // video.
        awaitEvent("subscribed:bob:1:0");
        assertTrue(events.contains("joined:bob:bd"));
        QNRemoteAudioTrack audio = client.getRemoteUser("bob").getAudioTracks().get(0);
        assertEquals(a, audio.getTrackID());
        assertTrue(audio.isSubscribed());

        // With auto-subscribe off, the video published next arrives unsubscribed and must be
        // subscribed by hand.
        client.setAutoSubscribe(false);
        RoomServer.publishVideo(room, "bob", "cam", 16, 16, 5, true);
        // The audio track is remote[0], so the video track is remote[1].
        await(() -> remote.size() == 2);
        QNRemoteVideoTrack video = (QNRemoteVideoTrack) remote.get(1);
        assertFalse(video.isSubscribed());
        client.subscribe(video);
        awaitEvent("subscribed:bob:0:1");
        assertTrue(video.isSubscribed());

        QNTrackInfoChangedListener changes = new QNTrackInfoChangedListener() {
            public void onVideoProfileChanged(QNTrackProfile p) { events.add("profile:" + p); }
            public void onMuteStateChanged(boolean muted) { events.add("muted:" + muted); }
        };
        audio.setTrackInfoChangedListener(changes);
        video.setTrackInfoChangedListener(changes);
        // A mute set on the server side reaches the audio track's info listener.
        RoomServer.mute(room, "bob", a, true);
        awaitEvent("muted:true");
        video.setProfile(QNTrackProfile.LOW);
        awaitEvent("profile:LOW");

        // unsubscribe clears the flag at once, without waiting.
        client.unsubscribe(video);
        assertFalse(video.isSubscribed());
        RoomServer.unpublish(room, "bob", a);
        // Removing bob's last published track reports one unpublished track, and removing bob
        // empties the remote user list.
        awaitEvent("unpublished:bob:1");
        RoomServer.removeUser(room, "bob");
        awaitEvent("left:bob");
        assertTrue(client.getRemoteUsers().isEmpty());
    }

    @Test
    public void messagesReachRemoteUserAndClient() {
        QNRTCClient client = joined(new QNRTCClientConfig());
        RoomServer.addUser(room, "bob", null);
        client.sendMessage(List.of("bob"), "m1", "hi");
        // The message is already in bob's inbox here, with no wait after sendMessage.
        assertEquals("hi", RoomServer.inbox(room, "bob").get(0).getContent());
        // bob sends with a null recipient list, and the client still receives it.
        RoomServer.sendMessage(room, "bob", null, "m2", "yo");
        awaitEvent("msg:bob:yo");
    }

    @Test
    public void audienceCannotPublishUntilBroadcaster() {
        // In LIVE mode an AUDIENCE client is expected to have its publish refused.
        QNRTCClient client = joined(new QNRTCClientConfig(QNClientMode.LIVE, QNClientRole.AUDIENCE));
        QNCustomAudioTrack track = RtcCoreManager.createCustomAudioTrack(new QNCustomAudioTrackConfig("a"));
        client.publish(published, track);
        awaitEvent("publishError:");
        // The role change is confirmed asynchronously; publishing with the same track object then
        // succeeds.
        client.setClientRole(QNClientRole.BROADCASTER, new QNClientRoleResultCallback() {
            public void onResult(QNClientRole role) { events.add("role:" + role); }
            public void onError(int code, String msg) { events.add("roleError:" + code); }
        });
        awaitEvent("role:BROADCASTER");
        client.publish(published, track);
        awaitEvent("onPublished");
    }

    @Test
    public void clientConfigModeAndRoleRules() {
        QNRTCClientConfig config = new QNRTCClientConfig(QNClientMode.RTC, QNClientRole.AUDIENCE);
        assertEquals(QNClientRole.BROADCASTER, config.getRole());
        config.setRole(QNClientRole.AUDIENCE);
        assertEquals(QNClientRole.BROADCASTER, config.getRole());
        config.setMode(QNClientMode.LIVE);
        assertEquals(QNClientRole.AUDIENCE, config.getRole());
        config.setRole(QNClientRole.BROADCASTER);
        assertEquals(QNClientRole.BROADCASTER, config.getRole());
    }

    private final QNLiveStreamingListener live = new QNLiveStreamingListener() {
        public void onStarted(String id) { events.add("started:" + id); }
        public void onStopped(String id) { events.add("stopped:" + id); }
        public void onTranscodingTracksUpdated(String id) { events.add("updated:" + id); }
        // Records the stream ID plus the error's type and code; a null config yields an empty ID,
        // as in "error::START:10053".
        public void onError(String id, QNLiveStreamingErrorInfo e) { events.add("error:" + id + ":" + e.type + ":" + e.code); }
    };

    @Test
    public void directAndTranscodingLiveStreaming() {
        QNRTCClient client = joined(new QNRTCClientConfig());
        client.setLiveStreamingListener(live);
        QNCustomAudioTrack track = RtcCoreManager.createCustomAudioTrack(new QNCustomAudioTrackConfig("a"));
        client.publish(published, track);
        // A direct stream carrying only the published audio track.
        QNDirectLiveStreamingConfig direct = new QNDirectLiveStreamingConfig();
        direct.setStreamID("d");
        direct.setUrl("rtmp://localhost/d");
        direct.setAudioTrack(track);
        client.startLiveStreaming(direct);
        awaitEvent("started:d");
        client.stopLiveStreaming(direct);
        awaitEvent("stopped:d");

        // A transcoding stream starts with no tracks; the layout is set and removed afterwards,
        // and each change reports "updated".
        QNTranscodingLiveStreamingConfig mixed = new QNTranscodingLiveStreamingConfig();
        mixed.setStreamID("t");
        mixed.setUrl("rtmp://localhost/t");
        client.startLiveStreaming(mixed);
        awaitEvent("started:t");
        QNTranscodingLiveStreamingTrack layout = new QNTranscodingLiveStreamingTrack();
        layout.setTrackID(track.getTrackID());
        client.setTranscodingLiveStreamingTracks("t", List.of(layout));
        awaitEvent("updated:t");
        // Removes the first update so the next wait needs a fresh one.
        events.remove("updated:t");
        client.removeTranscodingLiveStreamingTracks("t", List.of(layout));
        awaitEvent("updated:t");
        client.stopLiveStreaming(mixed);
        awaitEvent("stopped:t");
        // None of the steps above may have reported a streaming error.
        assertFalse(events.toString().contains("error:"));
    }

    @Test
    public void liveStreamingChecksReport10053() {
        QNRTCClient client = joined(new QNRTCClientConfig());
        client.setLiveStreamingListener(live);
        QNDirectLiveStreamingConfig empty = new QNDirectLiveStreamingConfig();
        empty.setStreamID("e");
        // Each invalid call (a null config, a config without a URL, an empty or null track list)
        // is expected to report error code 10053 with its operation type.
        client.startLiveStreaming((QNDirectLiveStreamingConfig) null);
        client.startLiveStreaming(empty);
        client.startLiveStreaming((QNTranscodingLiveStreamingConfig) null);
        client.stopLiveStreaming((QNDirectLiveStreamingConfig) null);
        client.stopLiveStreaming((QNTranscodingLiveStreamingConfig) null);
        client.setTranscodingLiveStreamingTracks("u", new ArrayList<>());
        client.removeTranscodingLiveStreamingTracks("u", null);
        // A single idle is enough: these errors are expected to be posted to the main looper, not
        // to arrive from another thread.
        shadowOf(Looper.getMainLooper()).idle();
        // subList(2) skips the CONNECTING and CONNECTED events from joining.
        assertEquals(List.of("error::START:10053", "error:e:START:10053", "error::START:10053", "error::STOP:10053",
                "error::STOP:10053", "error:u:UPDATE:10053", "error:u:UPDATE:10053"), events.subList(2, events.size()));
    }

    @Test
    public void mediaRelayStartUpdateRoomClosedAndStop() {
        QNRTCClient client = joined(new QNRTCClientConfig());
        String room2 = room + "-2";
        String room3 = room + "-3";
        // The source is the current room with alice's own token; room2 is the first destination.
        QNMediaRelayConfiguration config = new QNMediaRelayConfiguration(new QNMediaRelayInfo(room, RoomServer.issueToken(room, "alice")));
        config.addDestRoomInfo(new QNMediaRelayInfo(room2, RoomServer.issueToken(room2, "alice")));
        client.startMediaRelay(config, relayed);
        awaitEvent("relayResult:{" + room2 + "=SUCCESS}");

        config.getDestRoomInfoList().clear();
        config.addDestRoomInfo(new QNMediaRelayInfo(room3, RoomServer.issueToken(room3, "alice")));
        client.updateMediaRelay(config, relayed);
        // update replaces the destination set: room3 is reported SUCCESS and room2, now dropped,
        // STOPPED.
        awaitEvent("relayResult:{" + room3 + "=SUCCESS, " + room2 + "=STOPPED}");
        RoomServer.closeRoom(room3);
        // Closing a destination room on the server is reported through the listener as
        // ROOM_CLOSED.
        awaitEvent("relay:" + room3 + ":ROOM_CLOSED");
        client.stopMediaRelay(relayed);
        // After stop, the result map is empty.
        awaitEvent("relayResult:{}");
    }

    @Test
    public void mediaRelayStateFromNativeIndex() {
        assertEquals(QNMediaRelayState.SUCCESS, QNMediaRelayState.fromNativeIndex(0));
        assertEquals(QNMediaRelayState.PLAYER_EXISTED, QNMediaRelayState.fromNativeIndex(5));
        // An index with no mapped state falls back to UNKNOWN rather than failing.
        assertEquals(QNMediaRelayState.UNKNOWN, QNMediaRelayState.fromNativeIndex(0xFF));
    }

    @Test
    public void networkQualityTrackStatsAndVolumeIndication() {
        QNRTCClient client = joined(new QNRTCClientConfig());
        RoomServer.addUser(room, "bob", null);
        String a = RoomServer.publishAudio(room, "bob", "mic");
        String v = RoomServer.publishVideo(room, "bob", "cam", 16, 16, 5);
        QNCustomAudioTrack audio = RtcCoreManager.createCustomAudioTrack(new QNCustomAudioTrackConfig("a"));
        QNCustomVideoTrack video = RtcCoreManager.createCustomVideoTrack(new QNCustomVideoTrackConfig("v"));
        // Publishing is not awaited; the stats checked below only need the tracks to have been
        // sent by the time quality reports start.
        client.publish(published, audio, video);
        List<QNNetworkQuality> quality = new CopyOnWriteArrayList<>();
        client.setNetworkQualityListener(quality::add);
        await(() -> !quality.isEmpty());
        // Only bob appears as a key; alice, the local user, has no entry.
        assertEquals(List.of("bob"), new ArrayList<>(client.getUserNetworkQuality().keySet()));
        assertTrue(client.getLocalAudioTrackStats().containsKey(audio.getTrackID()));
        assertTrue(client.getLocalVideoTrackStats().containsKey(video.getTrackID()));
        assertTrue(client.getRemoteAudioTrackStats().containsKey(a));
        assertTrue(client.getRemoteVideoTrackStats().containsKey(v));
        client.enableAudioVolumeIndication(100);
        // The indication is expected to include an entry for the local user, alice.
        awaitEvent("volume:alice");
    }
}
