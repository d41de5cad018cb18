/*
 * Static facade over the RTC core, with one set of state for the whole process. init builds an
 * RtcCoreSession, starts native code, a dedicated audio handler thread and crash reporting, and
 * deinit tears them down again. Between the two calls, createClient and the create*Track and
 * create*Mixer factories get native-backed objects from QNRTCNative, wire them to the session's
 * audio device manager and record local tracks in the session. initAudioManager must run after
 * init and before the routing, mute, scene, frame-listener and mixer calls, because those
 * dereference session.audioDeviceManager. Client events are re-posted to the main thread by
 * ClientEventDispatcher and dropped once the session that created the client is no longer current.
 * The lifecycle, factory and routing methods synchronize on the class; the logging setters and
 * getters do not.
 */
package com.qiniu.droid.rtc.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.qiniu.droid.qcrash.Config;
import com.qiniu.droid.qcrash.QCrash;
import com.qiniu.droid.rtc.QNAudioEffectMixer;
import com.qiniu.droid.rtc.QNAudioEffectMixerListener;
import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNAudioMusicMixer;
import com.qiniu.droid.rtc.QNAudioMusicMixerListener;
import com.qiniu.droid.rtc.QNAudioScene;
import com.qiniu.droid.rtc.QNAudioSourceMixer;
import com.qiniu.droid.rtc.QNAudioSourceMixerListener;
import com.qiniu.droid.rtc.QNAudioVolumeInfo;
import com.qiniu.droid.rtc.QNCameraVideoTrack;
import com.qiniu.droid.rtc.QNCameraVideoTrackConfig;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNConnectionDisconnectedInfo;
import com.qiniu.droid.rtc.QNConnectionState;
import com.qiniu.droid.rtc.QNCustomAudioTrack;
import com.qiniu.droid.rtc.QNCustomAudioTrackConfig;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNCustomVideoTrack;
import com.qiniu.droid.rtc.QNCustomVideoTrackConfig;
import com.qiniu.droid.rtc.QNFileLogHelper;
import com.qiniu.droid.rtc.QNInnerClassUtil;
import com.qiniu.droid.rtc.QNLocalTrack;
import com.qiniu.droid.rtc.QNLogConfig;
import com.qiniu.droid.rtc.QNMediaRelayState;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.QNRTCClient;
import com.qiniu.droid.rtc.QNRTCClientConfig;
import com.qiniu.droid.rtc.QNRTCEventListener;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRemoteAudioTrack;
import com.qiniu.droid.rtc.QNRemoteTrack;
import com.qiniu.droid.rtc.QNRemoteVideoTrack;
import com.qiniu.droid.rtc.QNRenderView;
import com.qiniu.droid.rtc.QNScreenVideoTrack;
import com.qiniu.droid.rtc.QNScreenVideoTrackConfig;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNUploadLogResultCallback;
import com.qiniu.droid.rtc.QNVideoEncoderConfig;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffectMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioMusicMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioSourceMixer;
import com.qiniu.droid.rtc.track.CameraVideoTrackImpl;
import com.qiniu.droid.rtc.track.CustomAudioTrackImpl;
import com.qiniu.droid.rtc.track.CustomVideoTrackImpl;
import com.qiniu.droid.rtc.track.MicrophoneAudioTrackImpl;
import com.qiniu.droid.rtc.track.ScreenVideoTrackImpl;
import com.qiniu.droid.rtc.utils.PeerConnectionFactoryUtils;
import com.qiniu.droid.rtc.utils.RtcLogger;
import com.qiniu.droid.rtc.utils.RTCSdkConfig;
import com.qiniu.droid.rtc.utils.NativeLibraryConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.britevel.EglBase;
import org.britevel.Logging;
import org.britevel.NetworkMonitor;
import org.britevel.PeerConnectionFactory;

/**
 * All members are static, so every caller in the process shares the same client, session, render
 * views and audio handler.
 */
public final class RtcCoreManager {

    // 记录 QNRTCClient 实例
    private static QNRTCClient client;
    /**
     * Views registered through addRenderView; deinit releases each surface or texture view and
     * then clears the list.
     */
    private static List<QNRenderView> renderViews = new ArrayList<>();
    /**
     * Guards init and deinit against repeated calls; it is set as the last step of init and
     * cleared as the last step of deinit.
     */
    private static boolean initialized;
    /**
     * Current session; it is null before init and after deinit, and that null is what the factory
     * methods check before refusing work.
     */
    private static RtcCoreSession session;
    /**
     * Handler on the user-audio-handler thread created in init; deinit quits its looper and nulls
     * it, so getAudioHandler returns null outside an init/deinit span.
     */
    private static Handler audioHandler;

    /**
     * Does nothing; calling it only forces this class to load and run its static field
     * initializers.
     */
    public static void noop() {
    }

    /**
     * QNRTC 初始化配置
     *
     * @param setting  SDK 相关配置
     * @param listener 底层状态返回
     */
    public static synchronized void init(Context context, QNRTCSetting setting, QNRTCEventListener listener) {
        // A second init is ignored with a warning, so the first setting and listener stay in
        // effect until deinit.
        if (initialized) {
            RtcLogger.logWarning("Already init QNRTC!");
            return;
        }
        // A null setting falls back to a default QNRTCSetting, so the rest of init can read it
        // without checks.
        if (setting == null) {
            setting = new QNRTCSetting();
        }
        // The session holds the context, setting, audio manager, local tracks and mixers; the
        // event listener is attached right after construction.
        session = new RtcCoreSession(context, setting);
        session.eventListener = listener;
        // The native debug-output severity is picked by ordinal, which assumes both level enums
        // list their values in the same order; an IllegalStateException from enabling output is
        // only printed, so init continues.
        QNLogConfig config = new QNLogConfig(context);
        try {
            PeerConnectionFactory.enableLogToDebugOutput(Logging.Severity.values()[config.getLogLevel().ordinal()]);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // A private preference flag, false by default, decides the testing-environment argument
        // passed to native init.
        SharedPreferences sp = context.getSharedPreferences("com.qiniu.rtn.testing", Context.MODE_PRIVATE);
        boolean isTestingEv = sp.getBoolean("QNRTCTestingEnvEnabled", false);
        // Native init runs first; the platform events, log config and version query that follow
        // all go through QNRTCNative.
        QNRTCNative.initNative(setting, context.getFilesDir().getPath(), isTestingEv, new PeerConnectionFactoryUtils.Builder()
                .setContext(context)
                .setSetting(setting));
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.BaseInfo, new PlatformEvent.EventBaseInfo());
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.PlatInfo, new PlatformEvent.EventPlatformInfoForConfig());
        QNRTCNative.setLogConfig(config);
        // A custom shared-library directory, when the setting has one, is stored in the
        // NativeLibraryConfig singleton; otherwise that field is left as is.
        if (setting.getCustomSharedLibraryDir() != null)
            NativeLibraryConfig.Holder.INSTANCE.customLibraryDir = setting.getCustomSharedLibraryDir();
        RtcLogger.logInfo("QNRTCCore init, version: WebRTC-4f92889e2e90;QNDroidRTC-4901e36;"
                + QNRTCNative.getSdkVersion());

        // Dedicated thread whose looper backs audioHandler; it lives until deinit quits the
        // looper.
        HandlerThread handlerThread = new HandlerThread("user-audio-handler");
        handlerThread.start();

        audioHandler = new Handler(handlerThread.getLooper());
        // Crash reporting is initialized with the session context and then given two configs: the
        // SDK package with its three native libraries, and the peer-connection package with no
        // library names. Both report under the base taken from the qnrtc.server system property,
        // or a default base when it is unset.
        QCrash.init(session.context);
        List<String> soList = new ArrayList<>();
        soList.add("libqndroid_amix.so");
        soList.add("libqndroid_beauty.so");
        soList.add("libqndroid_rtc.so");
        Config sdkConfig = new Config()
                .setPackageName("com.qiniu.droid")
                .setVersion("5.2.7")
                .setReportUrl(System.getProperty("qnrtc.server", "https://crash-report.example") + "/logstores/crash/track")
                .addSoNames(soList);
        Config configWebrtc = new Config()
                .setPackageName("org.britevel")
                .setVersion("5.2.7")
                .setReportUrl(System.getProperty("qnrtc.server", "https://crash-report.example") + "/logstores/crash/track");
        QCrash.addConfig(sdkConfig);
        QCrash.addConfig(configWebrtc);
        // Set only after every step above has finished; an exception earlier leaves it false, so a
        // later init call is not rejected as a repeat.
        initialized = true;
    }

    /**
     * Requires a prior init, since it dereferences session. It creates and initializes the audio
     * device manager with route changes sent to the session's AudioRouteListener, then adds a
     * network-type observer before network monitoring is started.
     */
    public static void initAudioManager(RTCSdkConfig config) {
        session.audioDeviceManager = com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager.create(session.context, session.setting, config);
        session.audioDeviceManager.routeObserver = session.new AudioRouteListener();
        session.audioDeviceManager.initialize();

        NetworkMonitor.getInstance().addObserver(session.new NetworkTypeObserver());

        NetworkMonitor.getInstance().startMonitoring(session.context);
    }

    /**
     * SDK 销毁，释放内部引用
     */
    public static synchronized void deinit() {
        // Logged before the init check, so a stray deinit still appears in the log.
        RtcLogger.logInfo("QNRTCCore deinit");
        if (!initialized) {
            RtcLogger.logWarning("deinit without init QNRTC!");
            return;
        }
        // The client leaves its room and is destroyed before the session is torn down; nulling it
        // lets createClient succeed after the next init.
        if (client != null) {
            client.leave();
            QNInnerClassUtil.innerDestroyClient(client);
            client = null;
        }
        // Only surface and texture views are released; render views of any other type are just
        // dropped from the list.
        for (QNRenderView view : renderViews) {
            if (view instanceof QNSurfaceView) {
                ((QNSurfaceView) view).release();
            } else if (view instanceof QNTextureView) {
                ((QNTextureView) view).release();
            }
        }
        renderViews.clear();
        // Once the session is nulled, ClientEventDispatcher.isActive returns false, so client
        // events still queued on the main thread are discarded.
        if (session != null) {
            session.destroy();
            session = null;
        }
        QNRTCNative.deInit();
        // Quitting the looper ends the audio thread; work posted through an old reference to this
        // handler no longer runs.
        if (audioHandler != null) {
            audioHandler.getLooper().quit();
            audioHandler = null;
        }
        // Cleared last, so that a new init is accepted.
        initialized = false;
    }

    /**
     * 创建 QNRTCClient 对象
     *
     * @param config   加入房间的配置
     * @param listener 房间事件
     * @return QNRTCClient 对象实例
     */
    public static synchronized QNRTCClient createClient(QNRTCClientConfig config, QNClientEventListener listener) {
        // Allows one client per session: null is returned if a client already exists or init has
        // not run; deinit frees the slot.
        if (client != null || session == null) {
            RtcLogger.logWarning("Create client with manager " + session + ", client " + client);
            return null;
        }
        // Events pass through a dispatcher bound to the main looper and to the current session id,
        // so a client left over from an earlier session cannot reach a newer listener.
        long clientHandle = QNRTCNative.createClient(config, new ClientEventDispatcher(listener, new Handler(Looper.getMainLooper()), session.getSessionId()));
        // The Java client wraps the native handle; the static reference is kept so deinit can make
        // it leave and destroy it.
        client = QNInnerClassUtil.innerCreateRTCClient(clientHandle);
        return client;
    }

    /**
     * 麦克风音频 Track
     */
    public static synchronized QNMicrophoneAudioTrack createMicrophoneAudioTrack(QNMicrophoneAudioTrackConfig config) {
        // Every track factory returns null without a session; otherwise a null from native code is
        // logged and returned unchanged.
        if (session == null) {
            RtcLogger.logWarning("Create track with null manager.");
            return null;
        }
        MicrophoneAudioTrackImpl track = QNRTCNative.createMicrophoneAudioTrack(config);
        if (track != null) {
            // The track shares the session's audio device manager, which is null if
            // initAudioManager has not run; the recording setup below only happens when the
            // manager is set.
            com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager audioManager = track.mixer = session.audioDeviceManager;
            // Each microphone track gets its own single-thread executor.
            track.executor = Executors.newSingleThreadExecutor();
            if (track.mixer != null) {
                com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager recordManager = track.mixer;
                // Marks the device manager as running and turns external recording off, pushing
                // that flag to the audio device module when there is one.
                recordManager.state = com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager.State.RUNNING;
                recordManager.externalRecordEnabled = false;
                if (recordManager.audioDeviceModule != null) {
                    recordManager.audioDeviceModule.enableExternalAudioRecord(recordManager.externalRecordEnabled);
                }
                // Input parameters start from the sample rate and channel count of the configured
                // audio quality.
                int sampleRate = config.getAudioQuality().getSampleRate();
                int channelCount = config.getAudioQuality().getChannelCount();
                // The configured rate is applied unless the device model is in the low-sample-rate
                // list or the SDK config asks for 16 kHz. For example, a model not in the list
                // with a 48 kHz setting takes this branch. A Stereo channel setting then overrides
                // channelCount to 2, any other non-Invalid value gives 1, and Invalid keeps the
                // quality's count.
                if (!com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager.lowSampleRateModels.contains(Build.MODEL)
                        && recordManager.sdkConfig.getAudioRecordSampleRate() != RTCSdkConfig.AudioRecordSampleRate.SampleRate16k
                        || recordManager.externalRecordEnabled) {
                    if (recordManager.sdkConfig.getAudioRecordChannel() != RTCSdkConfig.AudioRecordChannel.Invalid) {
                        if (recordManager.sdkConfig.getAudioRecordChannel() == RTCSdkConfig.AudioRecordChannel.Stereo) {
                            channelCount = 2;
                        } else {
                            channelCount = 1;
                        }
                        RtcLogger.logInfo("overwrite channel to " + channelCount);
                    }
                    if (recordManager.audioDeviceModule != null) {
                        recordManager.audioDeviceModule.setInputAudioParams(sampleRate, channelCount);
                    }
                    // updateRecording runs after the new parameters have been pushed to the device
                    // module.
                    recordManager.updateRecording();
                } else {
                    // In the low-rate case the input parameters are left unchanged and only a
                    // warning is logged.
                    RtcLogger.logWarning("Should use low audio sample rate (16kHz) on " + Build.MODEL);
                }
                boolean communicationModeOn = config.isCommunicationModeOn();
                RtcLogger.logDebug("setUseCommunicationMode : " + communicationModeOn);
                recordManager.state = com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager.State.RUNNING;
                // Communication mode switches the audio scene to voice chat; when the mode is off,
                // the scene is not changed here.
                if (communicationModeOn) {
                    recordManager.setAudioScene(QNAudioScene.VOICE_CHAT);
                }
                // The audio route is recomputed unless bluetooth management has started and no
                // headset is known yet.
                if (!recordManager.bluetoothManager.isStarted() || recordManager.bluetoothManager.headset != null) {
                    recordManager.updateAudioRoute();
                }
            }
            // Registers the track with the device manager and with the session's local track list,
            // which removeLocalTrack later edits.
            audioManager.microphoneTrack = track;
            session.localTracks.add(track);
        } else {
            RtcLogger.logWarning("create MicrophoneAudioTrack fail!");
        }
        return track;
    }

    /**
     * 自定义音频 Track
     */
    public static synchronized QNCustomAudioTrack createCustomAudioTrack(QNCustomAudioTrackConfig config) {
        if (session == null) {
            RtcLogger.logWarning("Create track with null manager.");
            return null;
        }
        CustomAudioTrackImpl track = QNRTCNative.createCustomAudioTrack(config);
        if (track != null) {
            // Custom audio tracks only get the device manager as their mixer; no recording setup
            // is done for them.
            track.mixer = session.audioDeviceManager;
            session.localTracks.add(track);
        } else {
            RtcLogger.logWarning("create CustomAudioTrack fail!");
        }
        return track;
    }

    /**
     * 创建 摄像机视频流
     */
    public static synchronized QNCameraVideoTrack createCameraVideoTrack(QNCameraVideoTrackConfig config) {
        if (session == null) {
            RtcLogger.logWarning("Create track with null manager.");
            return null;
        }
        CameraVideoTrackImpl track = QNRTCNative.createCameraVideoTrack(config);
        if (track != null) {
            // Each camera track gets its own frame processor, reset with a null beauty setting and
            // placed in the capture pipeline with the configured facing. Capture starts here, so
            // the camera runs as soon as the track is created.
            track.beautyProcessor = new VideoFrameProcessor(RtcCoreManager.session.context);
            track.beautyProcessor.setBeautySetting(null);
            track.captureConfig = config;
            com.qiniu.droid.rtc.media.MediaSettings cameraSource = track.videoCapture;
            cameraSource.facing = config.getCameraFacing();
            cameraSource.videoPipeline = track.beautyProcessor;
            track.startCapture();
            session.localTracks.add(track);
        } else {
            RtcLogger.logWarning("create CameraVideoTrack fail!");
        }
        return track;
    }

    /**
     * 屏幕视频 Track
     */
    public static synchronized QNScreenVideoTrack createScreenVideoTrack(QNScreenVideoTrackConfig config) {
        if (session == null) {
            RtcLogger.logWarning("Create track with null manager.");
            return null;
        }

        ScreenVideoTrackImpl track = QNRTCNative.createScreenVideoTrack(config);
        if (track != null) {
            // The encoder's width, height and frame rate, when an encoder config is given, become
            // the source's output format; without one, the source format is not set here.
            QNVideoEncoderConfig encoderConfig = config.getVideoEncoderConfig();
            if (encoderConfig != null) {
                track.source.setOutputFormat(
                        encoderConfig.getWidth(),
                        encoderConfig.getHeight(),
                        encoderConfig.getFrameRate());
            }
            session.localTracks.add(track);
        } else {
            RtcLogger.logWarning("create ScreenVideoTrack fail!");
        }
        return track;
    }

    /**
     * 自定义视频 Track
     */
    public static synchronized QNCustomVideoTrack createCustomVideoTrack(QNCustomVideoTrackConfig config) {
        if (session == null) {
            RtcLogger.logWarning("Create track with null manager.");
            return null;
        }

        CustomVideoTrackImpl track = QNRTCNative.createCustomVideoTrack(config);
        if (track != null) {
            // Same as for screen tracks: an encoder config, when present, sets the source's output
            // size and frame rate.
            QNVideoEncoderConfig encoderConfig = config.getVideoEncoderConfig();
            if (encoderConfig != null) {
                track.source.setOutputFormat(
                        encoderConfig.getWidth(),
                        encoderConfig.getHeight(),
                        encoderConfig.getFrameRate());
            }
            session.localTracks.add(track);
        } else {
            RtcLogger.logWarning("create CustomVideoTrack fail!");
        }
        return track;
    }

    /**
     * Silently ignored before init, after deinit, or once the session is marked destroyed.
     */
    public static synchronized void removeLocalTrack(QNLocalTrack track) {
        if (session == null || session.localTracks == null || session.destroyed) {
            return;
        }
        session.localTracks.remove(track);
    }


    /**
     * Allows one music mixer per session: the previous one is released before the new one is
     * built. The Java object is created first so it can be handed to native code as the callback
     * target, and it then stores the returned native handle.
     */
    public static synchronized QNAudioMusicMixer createAudioMusicMixer(String path, QNAudioMusicMixerListener listener) {
        if (session == null) {
            RtcLogger.logWarning("Create QNAudioMusicMixer with null manager.");
            return null;
        }
        session.releaseMusicMixer();
        session.musicMixer = new RTCAudioMusicMixer(listener);
        RTCAudioMusicMixer musicMixer = session.musicMixer;
        musicMixer.nativeHandle = QNRTCNative.createAudioMusicMixer(path, session.musicMixer);
        RtcLogger.logInfo("native handle " + musicMixer.nativeHandle);
        return session.musicMixer;
    }

    public static synchronized QNAudioEffectMixer createAudioEffectMixer(QNAudioEffectMixerListener listener) {
        if (session == null) {
            RtcLogger.logWarning("Create QNAudioEffectMixer with null manager.");
            return null;
        }
        // The earlier effect mixer is released first, so each session keeps at most one; the
        // native handle is stored on the new Java object.
        session.releaseEffectMixer();
        session.effectMixer = new RTCAudioEffectMixer(listener);
        RTCAudioEffectMixer effectMixer = session.effectMixer;
        effectMixer.nativeHandle = QNRTCNative.createAudioEffectMixer(session.effectMixer);
        RtcLogger.logInfo("native handle " + effectMixer.nativeHandle);
        return session.effectMixer;
    }

    public static synchronized QNAudioSourceMixer createAudioSourceMixer(QNAudioSourceMixerListener listener) {
        if (session == null) {
            RtcLogger.logWarning("Create QNAudioSourceMixer with null manager.");
            return null;
        }
        // The earlier source mixer is released first, so each session keeps at most one; the
        // native handle is stored on the new Java object.
        session.releaseSourceMixer();
        session.sourceMixer = new RTCAudioSourceMixer(listener);
        RTCAudioSourceMixer sourceMixer = session.sourceMixer;
        sourceMixer.nativeHandle = QNRTCNative.createAudioSourceMixer(session.sourceMixer);
        RtcLogger.logInfo("native handle " + sourceMixer.nativeHandle);
        return session.sourceMixer;
    }

    /**
     * This method is not synchronized, unlike the others here, and it requires initAudioManager to
     * have set audioDeviceManager.
     */
    public static void setAudioScene(QNAudioScene scene) {
        if (session == null) {
            return;
        }
        session.audioDeviceManager.setAudioScene(scene);
    }

    /**
     * 切换扬声器和听筒
     *
     * @param on true: 扬声器; false: 听筒
     */
    public static synchronized void setSpeakerphoneOn(boolean on) {
        if (session == null) {
            RtcLogger.logWarning("Set audio route with null manager.");
            return;
        }
        // speakerphoneMode 1 selects the speaker and 0 the earpiece, and updateAudioRoute reads it
        // to pick the route.
        com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager audioManager = session.audioDeviceManager;
        RtcLogger.logInfo("setSpeakerphoneOn " + on);
        if (on) {
            audioManager.speakerphoneMode = 1;
            // Turning the speaker on while bluetooth SCO is active stops SCO instead of
            // recomputing the route directly; otherwise the route is recomputed from the new mode.
            if (audioManager.systemAudioManager.isBluetoothScoOn()) {
                audioManager.bluetoothManager.stopScoAudio();
            } else {
                audioManager.updateAudioRoute();
            }
        } else {
            audioManager.speakerphoneMode = 0;
            audioManager.updateAudioRoute();
        }
    }

    /**
     * 静音
     *
     * @param mute true: 静音; false: 关闭静音
     */
    public static synchronized void setMute(boolean mute) {
        if (session == null) {
            RtcLogger.logWarning("Set mute with null manager.");
            return;
        }
        // Mutes playback through the audio device module, so initAudioManager must already have
        // run.
        session.audioDeviceManager.audioDeviceModule.setSpeakerMute(mute);
    }

    public static void setLogConfig(QNLogConfig config) {
        // Unlike init, a null log level is accepted and maps to no debug output; the native log
        // config is updated in either case.
        PeerConnectionFactory.enableLogToDebugOutput(config.getLogLevel() != null ? Logging.Severity.values()[config.getLogLevel().ordinal()] : Logging.Severity.LS_NONE);
        QNRTCNative.setLogConfig(config);
    }

    public static void addRenderView(QNRenderView view) {
        renderViews.add(view);
    }

    public static void enableLogFile(boolean enabled) {
        // A null path leaves the choice of log file location to QNFileLogHelper.
        QNFileLogHelper.getInstance().setLogFileEnabled(enabled, null);
    }

    public static void enableLogFileAt(boolean enabled, String filePath) {
        QNFileLogHelper.getInstance().setLogFileEnabled(enabled, filePath);
    }

    public static void setLogFileMaxCount2(int maxCount) {
        // A zero or negative count is rejected with an error log and leaves the current limit
        // unchanged.
        if (maxCount <= 0) {
            RtcLogger.logError("Log file count can not less than or equal to 0");
            return;
        }
        QNFileLogHelper.getInstance().setLogFileMaxCount(maxCount);
    }

    public static void uploadLog(String hint, QNUploadLogResultCallback callback) {
        // Passed straight to native code; the callback receives the upload result.
        QNRTCNative.uploadLog(hint, callback);
    }

    /**
     * 设置混音回调
     */
    public static void setAudioFrameListener(QNAudioFrameListener listener) {
        if (session == null) {
            RtcLogger.logWarning("Set mixed listener with null manager.");
            return;
        }
        // A null listener detaches the current one and clears the field; otherwise the old
        // listener is removed before the new one is added, so at most one listener set through
        // this method is attached.
        if (listener == null) {
            session.audioDeviceManager.removeAudioFrameListener(session.audioFrameListener);
            session.audioFrameListener = null;
            return;
        }
        session.audioDeviceManager.removeAudioFrameListener(session.audioFrameListener);
        session.audioFrameListener = listener;
        session.audioDeviceManager.addAudioFrameListener(session.audioFrameListener);
    }

    public static com.qiniu.droid.rtc.renderer.audio.AudioMixer getAudioMixer() {
        if (session == null) {
            RtcLogger.logWarning("Get mixed instance with null manager.");
            return null;
        }
        // The mixer is created lazily once per session and reused afterwards, and it is bound to
        // the audioDeviceManager that exists at first call.
        if (session.audioMixer == null) {
            // The mixer reads from the device manager's mixer source; this call requires
            // initAudioManager to have run.
            session.audioMixer = new com.qiniu.droid.rtc.renderer.audio.AudioMixer(session.audioDeviceManager.mixerSource,
                    session.audioDeviceManager);
        }
        return session.audioMixer;
    }

    public static Handler getAudioHandler() {
        // Null before init and after deinit.
        return audioHandler;
    }

    public static EglBase.Context getEglBaseContext() {
        // These getters need an active session: unlike the factories, they make no null check.
        return session.eglBase.getEglBaseContext();
    }

    public static com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager getAudioDeviceManager() {
        return session.audioDeviceManager;
    }

    public static Context getAppContext() {
        return session.context;
    }

    /**
     * Wraps the app's client listener. Each callback is re-posted to the handler and delivered
     * only if the listener is non-null and the session that created the client is still current,
     * so events after deinit or from an older session are dropped.
     */
    static final class ClientEventDispatcher implements QNClientEventListener {
        private final QNClientEventListener listener;
        private final Handler handler;
        private final long sessionId;

        ClientEventDispatcher(QNClientEventListener listener, Handler handler, long sessionId) {
            this.listener = listener;
            this.handler = handler;
            this.sessionId = sessionId;
        }

        /**
         * Checked when the posted task runs, not when it is posted, so an event queued just before
         * deinit is still dropped.
         */
        private boolean isActive() {
            return listener != null && session != null && session.isCurrentSession(sessionId);
        }

        @Override
        public final void onConnectionStateChanged(QNConnectionState state, QNConnectionDisconnectedInfo info) {
            // Callback arguments are captured and passed on unchanged; delivery order follows the
            // handler's message queue.
            handler.post(() -> {
                if (isActive()) {
                    listener.onConnectionStateChanged(state, info);
                }
            });

        }

        @Override
        public final void onUserJoined(String userId, String userData) {
            handler.post(() -> {
                if (isActive()) {
                    listener.onUserJoined(userId, userData);
                }
            });

        }

        @Override
        public final void onUserReconnecting(String userId) {
            handler.post(() -> {
                if (isActive()) {
                    listener.onUserReconnecting(userId);
                }
            });

        }

        @Override
        public final void onUserReconnected(String userId) {
            handler.post(() -> {
                if (isActive()) {
                    listener.onUserReconnected(userId);
                }
            });

        }

        @Override
        public final void onUserLeft(String userId) {
            handler.post(() -> {
                if (isActive()) {
                    listener.onUserLeft(userId);
                }
            });

        }

        @Override
        public final void onUserPublished(String userId, List<QNRemoteTrack> trackList) {
            handler.post(() -> {
                if (isActive()) {
                    listener.onUserPublished(userId, trackList);
                }
            });

        }

        @Override
        public final void onUserUnpublished(String userId, List<QNRemoteTrack> trackList) {
            handler.post(() -> {
                if (isActive()) {
                    listener.onUserUnpublished(userId, trackList);
                }
            });
        }

        @Override
        public final void onSubscribed(String remoteUserId, List<QNRemoteAudioTrack> audioTracks, List<QNRemoteVideoTrack> videoTracks) {
            handler.post(() -> {
                if (isActive()) {
                    listener.onSubscribed(remoteUserId, audioTracks, videoTracks);
                }
            });

        }

        @Override
        public final void onMessageReceived(QNCustomMessage message) {
            handler.post(() -> {
                if (isActive()) {
                    listener.onMessageReceived(message);
                }
            });
        }

        @Override
        public final void onMediaRelayStateChanged(String roomName, QNMediaRelayState state) {
            handler.post(() -> {
                if (isActive()) {
                    listener.onMediaRelayStateChanged(roomName, state);
                }
            });

        }

        @Override
        public final void onUserVolumeIndication(List<QNAudioVolumeInfo> volumeList) {
            handler.post(() -> {
                if (isActive()) {
                    listener.onUserVolumeIndication(volumeList);
                }
            });
        }
    }
}
