/*
 * Stand-in for the native half of com.qiniu.droid.rtc.core.QNRTCNative (the RTC core's entry
 * points: init, clients, local tracks, mixers, logs, platform events), as a Robolectric shadow.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.QNAudioEffectMixerListener;
import com.qiniu.droid.rtc.QNAudioMusicMixerListener;
import com.qiniu.droid.rtc.QNAudioSourceMixerListener;
import com.qiniu.droid.rtc.QNCameraVideoTrackConfig;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNCustomAudioTrackConfig;
import com.qiniu.droid.rtc.QNCustomVideoTrackConfig;
import com.qiniu.droid.rtc.QNFileLogHelper;
import com.qiniu.droid.rtc.QNLogConfig;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.QNRTCClientConfig;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNScreenVideoTrackConfig;
import com.qiniu.droid.rtc.QNUploadLogResultCallback;
import com.qiniu.droid.rtc.QNVideoEncoderConfig;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.core.RtcCoreManager;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.track.CameraVideoTrackImpl;
import com.qiniu.droid.rtc.track.CustomAudioTrackImpl;
import com.qiniu.droid.rtc.track.CustomVideoTrackImpl;
import com.qiniu.droid.rtc.track.LocalVideoTrackImpl;
import com.qiniu.droid.rtc.track.MicrophoneAudioTrackImpl;
import com.qiniu.droid.rtc.track.ScreenVideoTrackImpl;
import com.qiniu.droid.rtc.utils.PeerConnectionFactoryUtils;
import com.qiniu.droid.rtc.utils.RTCSdkConfig;
import com.qiniu.droid.rtc.utils.RtcLogger;

import org.britevel.Logging;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(value = QNRTCNative.class, isInAndroidSdk = false)
public class ShadowQNRTCNative {
    private static long engineHandle;
    private static QNLogConfig logConfig;

    @Implementation
    protected static long nativeInit(QNRTCSetting setting, int codecType, String customSharedLibraryDir, boolean isDebugMode,
                                     PeerConnectionFactoryUtils.Builder groupInitBuilder) {
        // create() re-enters Java: factory, codecs and RtcCoreManager.initAudioManager.
        Object factory = Engine.call(groupInitBuilder.setConfig(new RTCSdkConfig()), "create");
        QNFileLogHelper.getInstance().init(RtcCoreManager.getAppContext());
        engineHandle = Engine.put(factory);
        applyLogConfig();
        return engineHandle;
    }

    @Implementation
    protected static void nativeDeInit(long nativePtr) {
        Object factory = Engine.get(nativePtr);
        if (factory == null) {
            return;
        }
        synchronized (Engine.LOCK) {
            for (Object r : Engine.records().values()) {
                if (r instanceof Client) {
                    ((Client) r).destroy();
                }
            }
            Engine.call(factory, "dispose");
            Engine.clear();
        }
        engineHandle = 0;
        Logging.setLogSink(null, Logging.Severity.LS_NONE);
        QNFileLogHelper.getInstance().release();
        Engine.clearEvents();
    }

    @Implementation
    protected static long nativeCreateClient(QNRTCClientConfig config, QNClientEventListener listener) {
        synchronized (Engine.LOCK) {
            return new Client(config, listener).handle;
        }
    }

    private static TrackRecord local(String tag, boolean video, QNVideoEncoderConfig encoder) {
        TrackRecord r = new TrackRecord();
        r.tag = tag == null ? "" : tag;
        r.video = video;
        if (encoder != null) {
            r.width = encoder.getWidth();
            r.height = encoder.getHeight();
            r.fps = encoder.getFrameRate();
        }
        r.handle = Engine.put(r);
        r.localId = Long.toString(r.handle);
        return r;
    }

    /** Captured frames reach the core through the track's handle (RTCVideoTrackSource.nativeHandle). */
    private static <T extends LocalVideoTrackImpl> T video(TrackRecord r, T track) {
        r.impl = track;
        track.setNativeFrameObserver(r.handle);
        return track;
    }

    @Implementation
    protected static MicrophoneAudioTrackImpl nativeCreateMicrophoneAudioTrack(QNMicrophoneAudioTrackConfig config) {
        TrackRecord r = local(config.getTag(), false, null);
        r.sampleRate = config.getAudioQuality().getSampleRate();
        r.channels = config.getAudioQuality().getChannelCount();
        MicrophoneAudioTrackImpl track = new MicrophoneAudioTrackImpl(r.handle);
        r.impl = track;
        return track;
    }

    @Implementation
    protected static CustomAudioTrackImpl nativeCreateCustomAudioTrack(QNCustomAudioTrackConfig config) {
        TrackRecord r = local(config.getTag(), false, null);
        CustomAudioTrackImpl track = new CustomAudioTrackImpl(r.handle);
        r.impl = track;
        return track;
    }

    @Implementation
    protected static CameraVideoTrackImpl nativeCreateCameraVideoTrack(QNCameraVideoTrackConfig config) {
        TrackRecord r = local(config.getTag(), true, config.getVideoEncoderConfig());
        r.multiProfile = config.isMultiProfileEnabled();
        return video(r, new CameraVideoTrackImpl(r.handle));
    }

    @Implementation
    protected static ScreenVideoTrackImpl nativeCreateScreenVideoTrack(QNScreenVideoTrackConfig config) {
        QNVideoEncoderConfig encoder = config.getVideoEncoderConfig() != null
                ? config.getVideoEncoderConfig() : new QNCustomVideoTrackConfig().getVideoEncoderConfig();
        TrackRecord r = local(config.getTag(), true, encoder);
        r.multiProfile = config.isMultiProfileEnabled();
        ScreenVideoTrackImpl track = video(r, new ScreenVideoTrackImpl(r.handle));
        // Nothing in Java starts screen capture; the core does.
        track.source.startCapture(r.width, r.height, r.fps);
        return track;
    }

    @Implementation
    protected static CustomVideoTrackImpl nativeCreateCustomVideoTrack(QNCustomVideoTrackConfig config) {
        QNVideoEncoderConfig encoder = config.getVideoEncoderConfig() != null
                ? config.getVideoEncoderConfig() : new QNCustomVideoTrackConfig().getVideoEncoderConfig();
        TrackRecord r = local(config.getTag(), true, encoder);
        r.multiProfile = config.isMultiProfileEnabled();
        CustomVideoTrackImpl track = video(r, new CustomVideoTrackImpl(r.handle));
        track.source.startCapture(r.width, r.height, r.fps);
        return track;
    }

    @Implementation
    protected static long nativeCreateAudioMusicMixer(String musicFilePath, QNAudioMusicMixerListener listener) {
        return Engine.put(new MusicMixer(musicFilePath, listener));
    }

    @Implementation
    protected static long nativeCreateAudioEffectMixer(QNAudioEffectMixerListener listener) {
        return Engine.put(new EffectMixer(listener));
    }

    @Implementation
    protected static long nativeCreateAudioSourceMixer(QNAudioSourceMixerListener listener) {
        return Engine.put(new SourceMixer(listener));
    }

    /** Destroying a mixer also detaches it from the tracks still holding it. */
    private static void destroyMixer(long handle) {
        Object m = Engine.get(handle);
        if (m instanceof Mixer) {
            ((Mixer) m).destroy();
            Engine.remove(handle);
        }
    }

    @Implementation
    protected static void nativeDestroyAudioMusicMixer(long handle) {
        destroyMixer(handle);
    }

    @Implementation
    protected static void nativeDestroyAudioEffectMixer(long handle) {
        destroyMixer(handle);
    }

    @Implementation
    protected static void nativeDestroyAudioSourceMixer(long handle) {
        destroyMixer(handle);
    }

    @Implementation
    protected static String nativeGetSdkVersion() {
        return "5.2.7";
    }

    @Implementation
    protected static void nativeRecordPlatformEvent(PlatformEvent.PlatformEventType event, Object eventData) {
        if (event != null && eventData != null) {
            Engine.recordEvent(event, eventData);
        }
    }

    @Implementation
    protected static void nativePlatformErrorHappened(PlatformEvent.EventSDKError error) {
        if (error != null) {
            Engine.recordEvent(PlatformEvent.PlatformEventType.SDKError, error);
            RtcLogger.logError("engine: platform error " + error);
        }
    }

    /** Level, dir, tag and size are kept; engine log lines at or above the level go to the file log. */
    @Implementation
    protected static void nativeSetLogConfig(QNLogConfig config) {
        logConfig = config;
        applyLogConfig();
    }

    private static void applyLogConfig() {
        if (engineHandle == 0) {
            return;
        }
        if (logConfig == null || logConfig.getLogLevel() == null) {
            Logging.setLogSink(null, Logging.Severity.LS_NONE);
            return;
        }
        Logging.setLogSink((priority, tag, message) -> QNFileLogHelper.getInstance().onLogMessage(priority, tag, message,
                android.os.Process.myTid()), Logging.Severity.values()[logConfig.getLogLevel().ordinal()]);
    }

    @Implementation
    protected static void nativeUpdateVolumeLevel(byte[] data, long publisherId) {
        Media.microphone(publisherId, data);
    }

    /** Uploads every log file through QNFileLogHelper.reportLogFile; one callback per file. */
    @Implementation
    protected static void nativeUploadLog(String txt, QNUploadLogResultCallback callback) {
        Engine.worker().execute(() -> {
            QNFileLogHelper helper = QNFileLogHelper.getInstance();
            List<String> names = helper.getLogFiles();
            if (names == null || names.isEmpty()) {
                if (callback != null) {
                    callback.onUploadLogResult(null, Engine.ERR_NO_LOG_FILE, 0);
                }
                return;
            }
            AtomicInteger remaining = new AtomicInteger(names.size());
            for (String name : names) {
                helper.reportLogFile(name, new QNFileLogHelper.LogReportCallback() {
                    @Override
                    public void onReportSuccess(String fileName) {
                        if (callback != null) {
                            callback.onUploadLogResult(fileName, 0, remaining.decrementAndGet());
                        }
                    }

                    @Override
                    public void onReportError(String fileName, String error) {
                        RtcLogger.logWarning("engine: upload " + fileName + " failed: " + error);
                        if (callback != null) {
                            callback.onUploadLogResult(fileName, Engine.ERR_LOG_UPLOAD, remaining.decrementAndGet());
                        }
                    }
                });
            }
        });
    }
}
