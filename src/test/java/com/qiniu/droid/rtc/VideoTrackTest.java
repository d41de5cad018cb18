/*
 * Exercises local camera, screen and custom video tracks, remote video tracks and the render views
 * under Robolectric, using the await helper from RtcCoreClientTest. A shared frame listener
 * records each delivered frame as a string in got, and returns 777 for texture frames. Two view
 * subclasses replace onFrame and release with recording versions so a test can see what a view
 * received and whether it was released. Tests that depend on timed frame production advance
 * ShadowSystemClock inside the await condition, and checks of library logs read the "QRTCDroid"
 * tag from ShadowLog.
 */
package com.qiniu.droid.rtc;

import static com.qiniu.droid.rtc.RtcCoreClientTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.qiniu.droid.rtc.core.RtcCoreManager;
import com.qiniu.droid.rtc.engine.RoomServer;
import com.qiniu.droid.rtc.model.QNImage;
import com.qiniu.droid.rtc.model.QNTexture;
import com.qiniu.droid.rtc.model.QNVideoWaterMark;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.britevel.Size;
import org.britevel.VideoFrame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class VideoTrackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds strings from the frame and camera listeners as well as QNTrackProfile values, so tests
     * use contains rather than comparing the whole list.
     */
    private final List<Object> got = new CopyOnWriteArrayList<>();
    /**
     * Filled by the proxy listener in join with the video list of each onSubscribed call.
     */
    private final List<QNRemoteVideoTrack> remote = new CopyOnWriteArrayList<>();

    /** Records frame sizes ("YUV 320x240") and texture frames ("TEX"); texture frames get id 777 back. */
    private final QNVideoFrameListener frames = new QNVideoFrameListener() {
        @Override
        public void onYUVFrameAvailable(byte[] data, QNVideoFrameType type, int w, int h, int rotation, long ts) {
            got.add("YUV " + w + "x" + h);
        }

        @Override
        public int onTextureFrameAvailable(int id, QNVideoFrameType type, int w, int h, int rotation, long ts, float[] m) {
            got.add("TEX");
            return 777;
        }
    };

    /**
     * Records one entry per frame: the texture ID for texture buffers and 0 otherwise. It also
     * keeps the looper the frame arrived on, so a test can idle that looper directly.
     */
    static class SurfaceView extends QNSurfaceView {
        final List<Integer> textures = new CopyOnWriteArrayList<>();
        volatile boolean released;
        volatile Looper looper;

        SurfaceView() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onFrame(VideoFrame frame) {
            VideoFrame.Buffer b = frame.getBuffer();
            looper = Looper.myLooper();
            textures.add(b instanceof VideoFrame.TextureBuffer ? ((VideoFrame.TextureBuffer) b).getTextureId() : 0);
        }

        @Override
        public void release() {
            released = true;
        }
    }

    /**
     * Only counts frames; like SurfaceView, release just sets a flag that tests can read.
     */
    static class TextureView extends QNTextureView {
        final AtomicInteger frames = new AtomicInteger();
        volatile boolean released;

        TextureView() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onFrame(VideoFrame frame) {
            frames.incrementAndGet();
        }

        @Override
        public void release() {
            released = true;
        }
    }

    @Before
    public void setUp() {
        RtcCoreManager.init(app, new QNRTCSetting(), null);
    }

    @After
    public void tearDown() {
        RtcCoreManager.deinit();
    }

    /** A joined client; remote video tracks it subscribes to land in {@link #remote}. */
    private QNRTCClient join(String room) throws InterruptedException {
        QNClientEventListener l = (QNClientEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QNClientEventListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onSubscribed")) {
                        // Argument 2 of onSubscribed is the list of remote video tracks.
                        remote.addAll((List<QNRemoteVideoTrack>) a[2]);
                    }
                    return m.getName().equals("hashCode") ? 0 : m.getName().equals("equals") ? p == a[0] : null;
                });
        QNRTCClient client = RtcCoreManager.createClient(new QNRTCClientConfig(), l);
        client.join(RoomServer.issueToken(room, "me"));
        await(() -> client.getConnectionState() == QNConnectionState.CONNECTED);
        return client;
    }

    /**
     * Publishes without a result callback, so success is detected by polling the published list.
     */
    private QNLocalVideoTrack published(QNRTCClient client, QNLocalVideoTrack track) throws InterruptedException {
        client.publish(track);
        await(() -> client.getPublishedTracks().contains(track));
        return track;
    }

    private QNCameraVideoTrack camera() {
        return RtcCoreManager.createCameraVideoTrack(new QNCameraVideoTrackConfig("cam"));
    }

    @Test
    public void cameraTrackCapturesAndIsControlled() throws Exception {
        QNCameraVideoTrack track = camera();
        track.setVideoFrameListener(frames);
        // The camera is expected to produce both a 640x480 YUV frame and a texture frame once the
        // listener is set.
        await(() -> got.contains("YUV 640x480") && got.contains("TEX"));
        track.setCameraEventListener(new QNCameraEventListener() {
            public void onPushImageError(int code, String msg) {
                got.add("imageError");
            }

            public void onCaptureStarted() {
                got.add("started");
            }

            public void onCaptureStopped() {
                got.add("stopped");
            }

            public void onError(int code, String msg) {
                got.add("error " + code);
            }

            public int[] onCameraOpened(List<Size> sizes, List<Integer> rates) {
                return null;
            }
        });
        assertTrue(track.turnLightOn());
        track.stopCapture();
        // Checked without waiting: stopCapture reports onCaptureStopped before it returns.
        assertTrue(got.contains("stopped"));
        track.startCapture();
        await(() -> got.contains("started"));

        // an image replaces the camera, which stops once the image is ready; null resumes it
        got.clear();
        QNImage image = new QNImage(app).setResourceBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertEquals(0, track.pushImage(image));
        // Time is advanced on every poll so the timed image work can make progress until the
        // camera reports it has stopped.
        await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return got.contains("stopped");
        });
        // a second image replaces the first: it is the one uploaded, and one frame comes each 50 ms (20 fps)
        SurfaceView view = new SurfaceView();
        track.play(view);
        // A non-null looper means the view has received at least one frame.
        await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return view.looper != null;
        });
        ShadowLog.clear();
        assertEquals(0, track.pushImage(new QNImage(app).setResourceBitmap(image.getResourceBitmap()).setSize(16, 12)));
        // 20 steps of 50 ms each. before is sampled at i == 10, ahead of that step's advance, so
        // steps 10 to 19 cover 500 ms. At 20 fps that is exactly 10 frames.
        int before = 0;
        for (int i = 0; i < 20; i++) {
            before = i == 10 ? view.textures.size() : before;
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            shadowOf(view.looper).idle();
        }
        assertEquals(10, view.textures.size() - before);
        assertTrue(ShadowLog.getLogsForTag("QRTCDroid").toString().contains("with resolution 16x12"));
        // A null image returns control to the camera, which reports onCaptureStarted again.
        assertEquals(0, track.pushImage(null));
        await(() -> got.contains("started"));
        assertFalse(got.contains("imageError"));
        // an image that cannot be decoded is reported
        assertEquals(0, track.pushImage(new QNImage(app).setResourceID(0)));
        await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return got.contains("imageError");
        });
    }

    @Test
    public void screenTrackCapturesAtEncoderSizeAndSends() throws Exception {
        QNRTCClient client = join("screen");
        QNLocalVideoTrack track = RtcCoreManager.createScreenVideoTrack(new QNScreenVideoTrackConfig("s")
                .setVideoEncoderConfig(new QNVideoEncoderConfig(320, 240, 15, 500)));
        track.setVideoFrameListener(frames);
        // The YUV frames already have the encoder's 320x240 size before the track is published.
        await(() -> got.contains("YUV 320x240"));
        published(client, track);
        // A positive uplink frame rate shows frames are really being sent for this track.
        await(() -> client.getLocalVideoTrackStats().get(track.getTrackID()).get(0).uplinkFrameRate > 0);
    }

    @Test
    public void customTrackHandsPushedFramesOn() {
        QNCustomVideoTrack track = RtcCoreManager.createCustomVideoTrack(new QNCustomVideoTrackConfig("c"));
        track.setVideoFrameListener(frames);
        QNVideoFrame frame = new QNVideoFrame();
        frame.type = QNVideoFrameType.YUV_NV21;
        frame.width = 4;
        frame.height = 2;
        // NV21 needs width x height x 3 / 2 bytes: 4 x 2 x 3 / 2 = 12.
        frame.buffer = new byte[12];
        track.pushVideoFrame(frame);
        // a texture frame reaches the listener as NV21 too
        frame.type = QNVideoFrameType.TEXTURE_RGB;
        frame.texture = QNTexture.create(5, QNTexture.TextureType.RGB, null, null);
        track.pushVideoFrame(frame);
        // Both frames are checked at once, with no wait, so pushVideoFrame delivers to the
        // listener before it returns.
        assertEquals(List.of("YUV 4x2", "YUV 4x2"), got);
    }

    @Test
    public void viewsPlayLocalAndRemoteVideoAndAreReleasedAtDeinit() throws Exception {
        // The client is not kept; the join is only needed so bob's video is subscribed into
        // remote.
        join("play");
        RoomServer.addUser("play", "bob", "");
        RoomServer.publishVideo("play", "bob", "cam", 320, 240, 15);
        await(() -> !remote.isEmpty());
        SurfaceView local = new SurfaceView();
        TextureView far = new TextureView();
        QNCameraVideoTrack track = camera();
        track.play(local);
        remote.get(0).play(far);
        await(() -> !local.textures.isEmpty() && far.frames.get() > 0);
        // deinit is expected to release every view still playing, local and remote.
        RtcCoreManager.deinit();
        assertTrue(local.released && far.released);
    }

    @Test
    public void seiAndEncoderConfigReachThePublishedTrack() throws Exception {
        QNRTCClient client = join("sei");
        QNCameraVideoTrack track = camera();
        track.setVideoEncoderConfig(new QNVideoEncoderConfig(160, 120, 20, 300));
        published(client, track);
        byte[] uuid = new byte[16];
        // The overload with a 16-byte UUID returns 0 for a published track.
        assertEquals(0, track.sendSEI(uuid, new byte[]{1}, 1));
        ShadowLog.clear();
        track.sendSEI("hello", 1);
        track.sendSEI("u", new byte[]{1}, 1);
        // Neither of the other two SEI overloads may log that the native track is missing while
        // the track is published.
        assertFalse(ShadowLog.getLogsForTag("QRTCDroid").toString().contains("No native track"));
        // frames are sent at the encoder size: 160x120 NV21 is 230400 bits a frame (640x480: 3686400)
        await(() -> client.getLocalVideoTrackStats().get(track.getTrackID()).get(0).uplinkFrameRate > 0);
        QNLocalVideoTrackStats stats = client.getLocalVideoTrackStats().get(track.getTrackID()).get(0);
        // Bits per frame must stay below 1000000, a threshold between the two per-frame figures
        // given above.
        assertTrue(stats.uplinkBitrate / stats.uplinkFrameRate < 1000000);
    }

    @Test
    public void remoteVideoSwitchesProfileAndDeliversFrames() throws Exception {
        join("remote");
        RoomServer.addUser("remote", "bob", "");
        RoomServer.publishVideo("remote", "bob", "cam", 320, 240, 15, true);
        await(() -> !remote.isEmpty());
        QNRemoteVideoTrack track = remote.get(0);
        track.setVideoFrameListener(frames);
        // The track published by the server with the trailing true flag reports multi-profile as
        // enabled.
        assertTrue(track.isMultiProfileEnabled());
        track.setTrackInfoChangedListener(new QNTrackInfoChangedListener() {
            public void onVideoProfileChanged(QNTrackProfile profile) {
                got.add(profile);
            }

            public void onMuteStateChanged(boolean muted) {
            }
        });
        track.setProfile(QNTrackProfile.LOW);
        // Waits for both the profile change and a decoded 320x240 frame.
        await(() -> got.contains(QNTrackProfile.LOW) && got.contains("YUV 320x240"));
    }

    @Test
    public void cameraRules() throws Exception {
        QNCameraVideoTrack track = camera();
        // A QNImage with neither bitmap nor resource is rejected at once with 10053.
        assertEquals(10053, track.pushImage(new QNImage(app)));

        ShadowLog.clear();
        // setZoom before getZooms only logs a warning. Once 1.5 is among the zooms returned, the
        // same call no longer logs a failure.
        track.setZoom(1.5f);
        assertTrue(ShadowLog.getLogsForTag("QRTCDroid").toString().contains("must call getZooms first"));
        assertTrue(track.getZooms().contains(1.5f));
        ShadowLog.clear();
        track.setZoom(1.5f);
        assertFalse(ShadowLog.getLogsForTag("QRTCDroid").toString().contains("setZoom failed"));

        // front -> back camera
        track.switchCamera(new QNCameraSwitchResultCallback() {
            public void onSwitched(boolean front) {
                got.add("front " + front);
            }

            public void onError(String msg) {
                got.add(msg);
            }
        });
        await(() -> got.contains("front false"));

        // a watermark is sized anew for each canvas
        QNVideoWaterMark mark = new QNVideoWaterMark(app);
        mark.setResourceBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // The same 200x100 bitmap comes back 100 wide for a 100x100 canvas and 200 wide for a
        // 400x400 one.
        assertEquals(100, mark.getWatermarkBitmap(100, 100).getWidth());
        assertEquals(200, mark.getWatermarkBitmap(400, 400).getWidth());

        // a texture id returned by the frame listener replaces the frame's for the view
        SurfaceView view = new SurfaceView();
        track.setVideoFrameListener(frames);
        track.play(view);
        // The view sees 777, the ID the frame listener returns, rather than the frame's own
        // texture ID.
        await(() -> view.textures.contains(777));
    }

    @Test
    public void seiPayloadOnlyIsSentUntilTheTrackIsDestroyed() throws Exception {
        QNRTCClient client = join("sei2");
        QNLocalVideoTrack track = published(client,
                RtcCoreManager.createCustomVideoTrack(new QNCustomVideoTrackConfig("c")));
        assertEquals(0, track.sendSEI(new byte[]{1, 2}, 1));
        // After destroy the payload-only call returns 10053, and the UUID overload logs that no
        // native track exists.
        track.destroy();
        assertEquals(10053, track.sendSEI(new byte[]{1, 2}, 1));
        ShadowLog.clear();
        track.sendSEI("u", new byte[]{1}, 1);
        assertTrue(ShadowLog.getLogsForTag("QRTCDroid").toString().contains("No native track"));
    }
}
