/*
 * Robolectric tests of the SDK's audio paths: microphone and custom tracks, filters and mixers
 * attached to a local track, remote playback and its mix, speaker mute, routing and scene, and the
 * error paths of the mixers. Each test starts a fresh core through init and tears it down with
 * deinit. Listener calls are noted into thread-safe lists that the tests poll with await.
 * Engine-side effects are checked by reading, through reflection, the API events that were handed
 * to the engine.
 */
package com.qiniu.droid.rtc;

import static com.qiniu.droid.rtc.RtcCoreClientTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;

import com.qiniu.droid.rtc.core.RtcCoreManager;
import com.qiniu.droid.rtc.engine.Engine;
import com.qiniu.droid.rtc.engine.RoomServer;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.qos.PlatformEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listeners fire on SDK threads, so a copy-on-write list lets the test thread poll it while
     * callbacks append to it.
     */
    private final List<Object> got = new CopyOnWriteArrayList<>();
    /**
     * Filled by the route callback given to init, so it records every audio device the core
     * switches to.
     */
    private final List<QNAudioDevice> routes = new CopyOnWriteArrayList<>();
    private QNRTCClient client;

    @Before
    public void setUp() {
        RtcCoreManager.init(app, new QNRTCSetting(), routes::add);
    }

    @After
    public void tearDown() {
        RtcCoreManager.deinit();
    }

    /** 10 ms of 48 kHz mono 16-bit PCM at one value. */
    static byte[] pcm(int value) {
        // 960 bytes are 480 little-endian 16-bit samples, which is 10 ms at 48 kHz mono; the
        // microphone test expects the same 480 per frame.
        ByteBuffer b = ByteBuffer.allocate(960).order(ByteOrder.LITTLE_ENDIAN);
        while (b.hasRemaining()) {
            b.putShort((short) value);
        }
        return b.array();
    }

    /** The buffer is left at its end: pushes read from index 0. */
    static QNAudioFrame frame(int value) {
        // The arguments are size 960 bytes, 16 bits per sample, 48000 Hz and one channel, matching
        // what pcm() builds.
        return new QNAudioFrame(ByteBuffer.allocateDirect(960).put(pcm(value)), 960, 16, 48000, 1);
    }

    static short first(ByteBuffer b) {
        // order() changes the passed buffer's byte order, and the absolute getShort(0) leaves its
        // position untouched.
        return b.order(ByteOrder.LITTLE_ENDIAN).getShort(0);
    }

    /** A WAV file of 16 kHz mono 16-bit silence. */
    File wav(String name, int ms) throws Exception {
        // At 16 kHz, 16-bit mono, one millisecond takes 16 × 2 = 32 bytes, so 2000 ms gives 64000
        // data bytes after the 44-byte header.
        int data = ms * 32;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // The canonical WAV header: RIFF size 36 + data, a 16-byte fmt chunk, PCM format 1, one
        // channel, 16000 Hz, a byte rate of 32000 = 16000 × 2, a block align of 2, 16 bits, then
        // the data chunk.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        File f = tmp.newFile(name);
        Files.write(f.toPath(), b.array());
        return f;
    }

    /** Parameters of the API events the code handed to the engine (through its event thread) for that API. */
    static List<String> fired(String api) {
        List<String> out = new ArrayList<>();
        try {
            Field name = PlatformEvent.EventAPIFired.class.getDeclaredField("name");
            Field params = PlatformEvent.EventAPIFired.class.getDeclaredField("parameters");
            name.setAccessible(true);
            params.setAccessible(true);
            // Each recorded engine event is an array whose element 1 is the event object; other
            // event types are skipped.
            for (Object[] e : Engine.events()) {
                if (e[1] instanceof PlatformEvent.EventAPIFired && api.equals(name.get(e[1]))) {
                    out.add((String) params.get(e[1]));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** A listener of that type that notes each call in got as "method firstArgument". */
    @SuppressWarnings("unchecked")
    <T> T note(Class<T> type) {
        // The handler always returns null, which suits the void listener methods; the add runs
        // only for its side effect.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> got.add(m.getName() + " " + a[0]) ? null : null);
    }

    /** Joins room as "me"; remote user "bob" publishes an audio track, which is subscribed. */
    private QNRemoteAudioTrack remote(String room) throws Exception {
        // The client is kept in a field so tests can set listeners on it after the remote track is
        // obtained.
        client = RtcCoreManager.createClient(new QNRTCClientConfig(), null);
        client.join(RoomServer.issueToken(room, "me"));
        // Publishing must wait for CONNECTED, or bob's track would not be seen as subscribed.
        await(() -> client.getConnectionState() == QNConnectionState.CONNECTED);
        RoomServer.addUser(room, "bob", "");
        RoomServer.publishAudio(room, "bob", "mic");
        return client.getRemoteUser("bob").getAudioTracks().get(0);
    }

    private static QNCustomAudioTrack custom() {
        return RtcCoreManager.createCustomAudioTrack(new QNCustomAudioTrackConfig("c"));
    }

    @Test
    public void microphoneTrackRecordsAndIsControlled() throws Exception {
        QNMicrophoneAudioTrack mic = RtcCoreManager.createMicrophoneAudioTrack(new QNMicrophoneAudioTrackConfig("mic"));
        mic.setAudioFrameListener((b, rate, ch, bps, n) -> got.add("old"));
        assertTrue(mic.startRecording());
        // Recording has to be delivering frames before the listener swap, or the test could not
        // show the old one being dropped.
        await(() -> got.contains("old"));
        // a new listener replaces the old one: frames keep coming to it alone
        mic.setAudioFrameListener((b, rate, ch, bps, n) -> got.add(n));
        // Waits until more than three entries follow the last "old", so the new listener has
        // clearly taken over.
        await(() -> got.size() - got.lastIndexOf("old") > 3);
        // The new listener records the sample count: 480 per 10 ms at 48 kHz.
        assertEquals(480, got.get(got.size() - 1));
        assertTrue(mic.stopRecording());
        // Any frame arriving in the next 50 ms would grow the list and fail the check that
        // stopRecording halted delivery.
        int heard = got.size();
        Thread.sleep(50);
        assertEquals(heard, got.size());

        mic.setMuted(true);
        assertTrue(mic.isMuted());
        mic.setEarMonitorEnabled(true);
        mic.setPlayingVolume(0.3f);
        assertTrue(mic.isEarMonitorEnabled());
        assertEquals(0.3f, mic.getPlayingVolume(), 0);
        mic.setVolume(11);
        // Two volume changes in a row should reach the engine as one SetVolume event carrying the
        // last value, 4; the next lines assert exactly that.
        mic.setVolume(4);
        await(() -> !fired("SetVolume").isEmpty());
        List<String> volumes = fired("SetVolume");
        assertEquals(1, volumes.size());
        assertTrue(volumes.get(0).contains("\"volume\":4"));
        mic.destroy();
        // A destroyed track must refuse to record again.
        assertFalse(mic.startRecording());

        // a device that cannot record at the asked rate: start fails and the microphone listener hears it
        QNMicrophoneAudioTrack bad = RtcCoreManager.createMicrophoneAudioTrack(
                new QNMicrophoneAudioTrackConfig("bad").setAudioQuality(new QNAudioQuality(50, 1)));
        bad.setMicrophoneEventListener((code, message) -> got.add("error " + code));
        // Start fails here, and the event listener is expected to have been told with code 24001
        // before startRecording returns.
        assertFalse(bad.startRecording());
        assertTrue(got.contains("error 24001"));
    }

    @Test
    public void customTrackSendsPushedFramesAtItsVolume() {
        QNCustomAudioTrack track = custom();
        // 16384 is half of the 16-bit range, loud enough for a positive level; the same frame
        // after setVolume(0) must measure 0.
        track.pushAudioFrame(frame(16384));
        assertTrue(track.getVolumeLevel() > 0);
        track.setVolume(0);
        track.pushAudioFrame(frame(16384));
        assertEquals(0f, track.getVolumeLevel(), 0);
    }

    @Test
    public void filtersAndMixersJoinALocalTrack() throws Exception {
        QNCustomAudioTrack track = custom();
        QNAudioFilter silencer = new QNAudioFilter() {
            public boolean adaptAudioFrame(QNAudioFrame in, QNAudioFrame out) {
                // Writes zero bytes of the input's size into the output, so the track's measured
                // level drops to 0 while the filter is attached.
                out.getData().put(new byte[in.getSize()]);
                return true;
            }

            public String getName() {
                return "silencer";
            }

            public boolean isEnabled() {
                return true;
            }

            public void setEnabled(boolean enabled) {
            }
        };
        assertTrue(track.addAudioFilter(silencer));
        track.pushAudioFrame(frame(1000));
        assertEquals(0f, track.getVolumeLevel(), 0);
        assertTrue(track.removeAudioFilter(silencer));
        // A second removal of the same filter returns false.
        assertFalse(track.removeAudioFilter(silencer));
        track.pushAudioFrame(frame(1000));
        assertTrue(track.getVolumeLevel() > 0);

        QNAudioMusicMixer music = RtcCoreManager.createAudioMusicMixer(wav("m.wav", 2000).getPath(),
                note(QNAudioMusicMixerListener.class));
        assertTrue(track.addAudioFilter(music));
        assertTrue(music.start());
        // onMixing is the progress callback; it proves audio is actually flowing before pause and
        // resume are tried.
        await(() -> got.stream().anyMatch(e -> e.toString().startsWith("onMixing")));
        assertTrue(music.pause());
        assertTrue(music.resume());
        assertTrue(music.seekTo(100));
        assertTrue(music.stop());
        // 1950 ms into a 2000 ms file leaves 50 ms, so the second start reaches COMPLETED quickly.
        music.setStartPosition(1950);
        assertTrue(music.start());
        await(() -> got.contains("onStateChanged COMPLETED"));
        // Progress notes come in an unpredictable number, so they are dropped before the state
        // sequence is compared; seekTo is expected to add no state change.
        got.removeIf(e -> e.toString().startsWith("onMixing"));
        assertEquals(List.of("onStateChanged MIXING", "onStateChanged PAUSED", "onStateChanged MIXING",
                "onStateChanged STOPPED", "onStateChanged MIXING", "onStateChanged COMPLETED"), got);

        QNAudioEffectMixer effects = RtcCoreManager.createAudioEffectMixer(note(QNAudioEffectMixerListener.class));
        assertTrue(track.addAudioFilter(effects));
        // Effect id 3 plays a 100 ms silent file; the listener's onEffectFinished carries that id.
        assertNotNull(effects.createAudioEffect(3, wav("e.wav", 100).getPath()));
        assertTrue(effects.start(3));
        await(() -> got.contains("onEffectFinished 3"));

        QNAudioSourceMixer sources = RtcCoreManager.createAudioSourceMixer((code, message) -> got.add("error"));
        assertTrue(track.addAudioFilter(sources));
        sources.createAudioSource(7);
        // The track's own frame is silent, so a positive level afterwards can only come from
        // source 7's frame mixed in.
        track.pushAudioFrame(frame(0));
        assertEquals(0, sources.pushAudioFrame(7, frame(1000)));
        assertTrue(track.getVolumeLevel() > 0);
        assertTrue(track.removeAudioFilter(sources));
    }

    @Test
    public void remoteAudioIsPlayedAtItsVolumeAndHeard() throws Exception {
        QNRemoteAudioTrack track = remote("remote-playback");
        List<Object> mixed = new CopyOnWriteArrayList<>();
        // This engine-wide listener is expected to be displaced by the client's mixed listener, so
        // "replaced" must never appear.
        RtcCoreManager.setAudioFrameListener((b, rate, ch, bps, n) -> mixed.add("replaced"));
        client.setRemoteTracksMixedAudioListener((b, rate, ch, bps, n) -> mixed.add(first(b)));
        track.setAudioFrameListener((b, rate, ch, bps, n) -> got.add(first(b) + " " + n));
        track.setVolume(0.5);
        RoomServer.pushAudio("remote-playback", "bob", track.getTrackID(), pcm(1000), 48000, 1);
        // Checked without await: the mixed frame has reached the listener by the time pushAudio
        // returns, and a volume of 0.5 turns 1000 into 500.
        assertEquals(List.of((short) 500), mixed);
        assertTrue(track.getVolumeLevel() > 0);
        // The per-track listener hears the frame before the volume is applied: 1000 as the first
        // sample, with 480 samples.
        await(() -> got.contains("1000 480"));
    }

    @Test
    public void speakerMuteSceneAndRoute() throws Exception {
        QNRemoteAudioTrack track = remote("speaker-mute");
        List<Short> mixed = new CopyOnWriteArrayList<>();
        RtcCoreManager.setAudioFrameListener((b, rate, ch, bps, n) -> mixed.add(first(b)));
        RtcCoreManager.setMute(true);
        RoomServer.pushAudio("speaker-mute", "bob", track.getTrackID(), pcm(1000), 48000, 1);
        RtcCoreManager.setMute(false);
        RoomServer.pushAudio("speaker-mute", "bob", track.getTrackID(), pcm(1000), 48000, 1);
        // While muted, the mixed frame is all zeros; once unmuted, the same push arrives at 1000.
        assertEquals(List.of((short) 0, (short) 1000), mixed);

        RtcCoreManager.setSpeakerphoneOn(false);
        RtcCoreManager.setSpeakerphoneOn(true);
        // Route changes are reported on the main looper, so it is drained before routes is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Two calls yield three entries: a SPEAKERPHONE route is already recorded before this test
        // switches to the earpiece and back.
        assertEquals(List.of(QNAudioDevice.SPEAKERPHONE, QNAudioDevice.EARPIECE, QNAudioDevice.SPEAKERPHONE), routes);
        AudioManager am = app.getSystemService(AudioManager.class);
        RtcCoreManager.setAudioScene(QNAudioScene.VOICE_CHAT);
        // VOICE_CHAT puts the system audio mode into communication, and DEFAULT returns it to
        // normal.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        RtcCoreManager.setAudioScene(QNAudioScene.DEFAULT);
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
    }

    @Test
    public void customTrackReportsItsPushCountOnDestroy() throws InterruptedException {
        QNCustomAudioTrack track = custom();
        track.pushAudioFrame(frame(1));
        track.pushAudioFrame(frame(1));
        track.destroy();
        await(() -> !fired("PushAudioFrame").isEmpty());
        // destroy is expected to report how many frames were pushed: two here.
        assertTrue(fired("PushAudioFrame").get(0).contains("\"count\":2"));
    }

    @Test
    public void mixerErrorPaths() throws Exception {
        String missing = new File(tmp.getRoot(), "none.mp3").getPath();
        QNAudioMusicMixer music = RtcCoreManager.createAudioMusicMixer(missing, note(QNAudioMusicMixerListener.class));
        // A missing file makes start fail, and onError arrives through the main looper, so it is
        // drained before checking.
        assertFalse(music.start());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertTrue(got.get(0).toString().startsWith("onError"));
        got.clear();
        QNAudioEffectMixer effects = RtcCoreManager.createAudioEffectMixer(note(QNAudioEffectMixerListener.class));
        assertNotNull(effects.createAudioEffect(1, missing));
        // Reusing id 1 returns null, because that id is already taken by the first call.
        assertNull(effects.createAudioEffect(1, missing));
        // The effect exists but its file does not, so start fails and only onEffectError with id 1
        // is reported.
        assertFalse(effects.start(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onEffectError 1"), got);
    }
}
