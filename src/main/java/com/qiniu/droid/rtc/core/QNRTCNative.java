/*
 * Static JNI bridge to the native RTC engine: initNative builds the engine and stores its pointer,
 * deInit destroys it, and the other public methods forward their arguments to native calls that
 * return handles, clients or track objects. Platform events of three types are routed through one
 * lazily started HandlerThread, and NativeEventHandler holds them in pendingEvents while nativePtr
 * is 0. initNative posts EVENT_NATIVE_SETUP so the held events are replayed once the engine
 * exists. Every other event type and error report goes straight to native on the caller's thread.
 */
package com.qiniu.droid.rtc.core;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.qiniu.droid.rtc.QNAudioEffectMixerListener;
import com.qiniu.droid.rtc.QNAudioMusicMixerListener;
import com.qiniu.droid.rtc.QNAudioSourceMixerListener;
import com.qiniu.droid.rtc.QNCameraVideoTrackConfig;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNCustomAudioTrackConfig;
import com.qiniu.droid.rtc.QNCustomVideoTrackConfig;
import com.qiniu.droid.rtc.QNLogConfig;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrackConfig;
import com.qiniu.droid.rtc.QNRTCClientConfig;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNScreenVideoTrackConfig;
import com.qiniu.droid.rtc.QNUploadLogResultCallback;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.track.CameraVideoTrackImpl;
import com.qiniu.droid.rtc.track.CustomAudioTrackImpl;
import com.qiniu.droid.rtc.track.CustomVideoTrackImpl;
import com.qiniu.droid.rtc.track.MicrophoneAudioTrackImpl;
import com.qiniu.droid.rtc.track.ScreenVideoTrackImpl;
import com.qiniu.droid.rtc.utils.PeerConnectionFactoryUtils;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.util.ArrayList;
import java.util.List;

public class QNRTCNative {
    /**
     * Created on the first queued event and torn down in deInit; volatile so every thread reads
     * the same instance once it has been published inside the synchronized block.
     */
    private static volatile NativeEventHandler eventHandler;
    /**
     * Native engine pointer; 0 means there is no engine yet, or deInit has run, and handleMessage
     * uses that value to decide whether to buffer an event.
     */
    private static volatile long nativePtr;
    /**
     * Only touched inside handleMessage, so only on the handler thread, which is why it has no
     * lock; null until the first event has to be buffered.
     */
    private static List<NativeEventHandler.EventMessage> pendingEvents;

    public static void initNative(QNRTCSetting setting, String customSharedLibraryDir, boolean isDebugMode, PeerConnectionFactoryUtils.Builder groupInitBuilder) {
        // Codec choice traced: hardware enabled and a manufacturer equal to "huawei" in any case
        // gives 32; hardware enabled on any other device gives 16; hardware disabled gives 2
        // whatever the manufacturer.
        int codecType = setting.isHWCodecEnabled() ? "huawei".equalsIgnoreCase(Build.MANUFACTURER) ? 32 : 16 : 2;
        nativePtr = nativeInit(setting, codecType, customSharedLibraryDir, isDebugMode, groupInitBuilder);
        // The handler only exists if a queued event type was recorded earlier;
        // EVENT_NATIVE_SETUP flushes whatever was buffered before init.
        if (eventHandler != null) {
            eventHandler.sendEmptyMessage(NativeEventHandler.EVENT_NATIVE_SETUP);
        }
    }

    public static void deInit() {
        // The native engine is torn down before the pointer is zeroed, so handler-thread events
        // sent before this point still reach a live engine.
        nativeDeInit(nativePtr);
        nativePtr = 0L;
        if (eventHandler != null) {
            // Quitting the looper ends the thread and drops messages it has not yet handled; a
            // later queued event starts a fresh thread via the lazy path below.
            eventHandler.getLooper().quit();
            eventHandler = null;
        }
    }

    public static long createClient(QNRTCClientConfig config, QNClientEventListener listener) {
        return nativeCreateClient(config, listener);
    }

    public static void recordPlatformEvent(PlatformEvent.PlatformEventType event, Object eventData) {
        // These three types go through the handler so they keep arrival order and can wait for
        // init; all other types go to native immediately, whatever nativePtr is.
        if (event == PlatformEvent.PlatformEventType.APIFired || event == PlatformEvent.PlatformEventType.DeviceChanged || event == PlatformEvent.PlatformEventType.AudioModeChanged) {
            // Lazy creation is synchronised, so two first callers at once start one thread.
            synchronized (QNRTCNative.class) {
                if (eventHandler == null) {
                    HandlerThread thread = new HandlerThread("QNRTC");
                    thread.start();
                    eventHandler = new NativeEventHandler(thread.getLooper());
                }
            }

            // The event type and its payload travel together as one EventMessage; the handler
            // thread, not the caller, decides whether to forward or buffer it.
            NativeEventHandler handler = eventHandler;
            handler.sendMessage(handler.obtainMessage(NativeEventHandler.EVENT_MESSAGE_SYNC_INFORMATION,
                    new NativeEventHandler.EventMessage(event, eventData)));
        } else {
            nativeRecordPlatformEvent(event, eventData);
        }
    }

    public static void platformErrorHappened(PlatformEvent.EventSDKError error) {
        nativePlatformErrorHappened(error);
    }

    public static MicrophoneAudioTrackImpl createMicrophoneAudioTrack(QNMicrophoneAudioTrackConfig config) {
        return nativeCreateMicrophoneAudioTrack(config);
    }

    public static CustomAudioTrackImpl createCustomAudioTrack(QNCustomAudioTrackConfig config) {
        return nativeCreateCustomAudioTrack(config);
    }

    public static CameraVideoTrackImpl createCameraVideoTrack(QNCameraVideoTrackConfig config) {
        return nativeCreateCameraVideoTrack(config);
    }

    public static ScreenVideoTrackImpl createScreenVideoTrack(QNScreenVideoTrackConfig config) {
        return nativeCreateScreenVideoTrack(config);
    }

    public static CustomVideoTrackImpl createCustomVideoTrack(QNCustomVideoTrackConfig config) {
        return nativeCreateCustomVideoTrack(config);
    }

    public static void setLogConfig(QNLogConfig config) {
        nativeSetLogConfig(config);
    }

    public static void uploadLog(String url, QNUploadLogResultCallback cb) {
        nativeUploadLog(url, cb);
    }

    public static void updateVolumeLevel(byte[] data, long publisherId) {
        nativeUpdateVolumeLevel(data, publisherId);
    }

    public static String getSdkVersion() {
        return nativeGetSdkVersion();
    }

    public static long createAudioMusicMixer(String path, QNAudioMusicMixerListener listener) {
        return nativeCreateAudioMusicMixer(path, listener);
    }

    public static void destroyAudioMusicMixer(long nativeHandle) {
        nativeDestroyAudioMusicMixer(nativeHandle);
    }

    public static long createAudioEffectMixer(QNAudioEffectMixerListener listener) {
        return nativeCreateAudioEffectMixer(listener);
    }

    public static void destroyAudioEffectMixer(long nativeHandle) {
        nativeDestroyAudioEffectMixer(nativeHandle);
    }

    public static long createAudioSourceMixer(QNAudioSourceMixerListener listener) {
        return nativeCreateAudioSourceMixer(listener);
    }

    public static void destroyAudioSourceMixer(long nativeHandle) {
        nativeDestroyAudioSourceMixer(nativeHandle);
    }

    private static native long nativeCreateAudioEffectMixer(QNAudioEffectMixerListener listener);

    private static native long nativeCreateAudioMusicMixer(String musicFilePath, QNAudioMusicMixerListener listener);

    private static native long nativeCreateAudioSourceMixer(QNAudioSourceMixerListener listener);

    private static native CameraVideoTrackImpl nativeCreateCameraVideoTrack(QNCameraVideoTrackConfig config);

    private static native long nativeCreateClient(QNRTCClientConfig config, QNClientEventListener listener);

    private static native CustomAudioTrackImpl nativeCreateCustomAudioTrack(QNCustomAudioTrackConfig config);

    private static native CustomVideoTrackImpl nativeCreateCustomVideoTrack(QNCustomVideoTrackConfig config);

    private static native MicrophoneAudioTrackImpl nativeCreateMicrophoneAudioTrack(QNMicrophoneAudioTrackConfig config);

    private static native ScreenVideoTrackImpl nativeCreateScreenVideoTrack(QNScreenVideoTrackConfig config);

    private static native void nativeDeInit(long nativePtr);

    private static native void nativeDestroyAudioEffectMixer(long audioEffectMixerHandle);

    private static native void nativeDestroyAudioMusicMixer(long audioMusicMixerHandle);

    private static native void nativeDestroyAudioSourceMixer(long audioSourceMixerHandle);

    private static native String nativeGetSdkVersion();

    private static native long nativeInit(QNRTCSetting setting, int codecType, String customSharedLibraryDir, boolean isDebugMode, PeerConnectionFactoryUtils.Builder groupInitBuilder);

    private static native void nativePlatformErrorHappened(PlatformEvent.EventSDKError error);

    private static native void nativeRecordPlatformEvent(PlatformEvent.PlatformEventType event, Object eventData);

    private static native void nativeSetLogConfig(QNLogConfig config);

    private static native void nativeUpdateVolumeLevel(byte[] data, long publisherId);

    private static native void nativeUploadLog(String txt, QNUploadLogResultCallback callback);

    /**
     * Runs on the QNRTC thread, so buffering and replaying events never overlap and pendingEvents
     * stays single-threaded.
     */
    static final class NativeEventHandler extends Handler {
        static final int EVENT_MESSAGE_SYNC_INFORMATION = 0;
        static final int EVENT_NATIVE_SETUP = 1;

        static final class EventMessage {
            Object eventData;
            PlatformEvent.PlatformEventType eventType;

            EventMessage(PlatformEvent.PlatformEventType event, Object eventData) {
                this.eventType = event;
                this.eventData = eventData;
            }
        }

        public NativeEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_MESSAGE_SYNC_INFORMATION:
                    EventMessage message = (EventMessage) msg.obj;
                    // nativePtr of 0 here means initNative has not stored a pointer yet, or deInit
                    // has cleared it, so the event is kept for replay instead of being sent to an
                    // absent engine.
                    if (QNRTCNative.nativePtr == 0) {
                        if (QNRTCNative.pendingEvents == null) {
                            QNRTCNative.pendingEvents = new ArrayList<>();
                        }
                        QNRTCNative.pendingEvents.add(message);
                        RtcLogger.logWarning("pending report event before init");
                        return;
                    }
                    QNRTCNative.nativeRecordPlatformEvent(message.eventType, message.eventData);
                    return;
                case EVENT_NATIVE_SETUP:
                    // The message queue is FIFO, so this runs after every event message queued
                    // before it; buffered events are replayed in arrival order, then the list is
                    // cleared so a later setup does not send them twice.
                    if (QNRTCNative.pendingEvents != null) {
                        for (EventMessage eventMessage : QNRTCNative.pendingEvents) {
                            QNRTCNative.nativeRecordPlatformEvent(eventMessage.eventType, eventMessage.eventData);
                        }
                        QNRTCNative.pendingEvents.clear();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
