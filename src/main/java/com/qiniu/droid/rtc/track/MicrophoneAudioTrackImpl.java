/*
 * Microphone-backed local audio track: recording volume, start and stop go through the shared
 * AudioDeviceManager, while ear monitoring and its volume are read and set on the native track.
 * Recording state reaches the native track from startRecording and stopRecording and also from
 * device state callbacks, which run on the assigned executor. destroy releases the mixer, shuts
 * the executor down and then runs the audio and base teardown, so state callbacks that arrive
 * afterwards are dropped.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNMicrophoneEventListener;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager;
import com.qiniu.droid.rtc.utils.JsonUtils;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * RTC内部实现定义的 MicrophoneAudioTrack 类
 */
public class MicrophoneAudioTrackImpl extends LocalAudioTrackImpl implements QNMicrophoneAudioTrack, AudioDeviceManager.RecordingStateListener {
    /**
     * Volume last reported as an event; -1 means none has been reported yet.
     */
    private double lastVolume = -1;
    /**
     * Assigned from outside; it runs recording-state callbacks and is shut down and cleared by
     * destroy.
     */
    public ExecutorService executor;

    public MicrophoneAudioTrackImpl(long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * 设置麦克风设备的录制音量
     *
     * @param volume 麦克风录制音量大小，范围为[0 ~ 10]
     */
    @Override
    public void setVolume(double volume) {
        // The valid range is 0 to 10 inclusive; a value outside it is logged and ignored without
        // touching the mixer.
        if (volume < 0 || volume > 10) {
            RtcLogger.logWarning("Not support parameter");
            return;
        }
        if (mixer != null) {
            mixer.setRecordingVolume(volume);
        }
        // The mixer always gets the new volume, but an event is recorded only on the first call or
        // on a change of at least 0.25: from 1.0, setting 1.2 records nothing and keeps 1.0 as the
        // reference, so a later 1.3 is recorded.
        if (lastVolume == -1 || Math.abs(volume - lastVolume) >= 0.25) {
            JSONObject dataCollector = new JSONObject();
            JsonUtils.putJsonSafe(dataCollector, "local_id", getLocalId());
            JsonUtils.putJsonSafe(dataCollector, "volume", volume);
            QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                    new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.SetVolume, dataCollector.toString()));
            lastVolume = volume;
        }
    }

    /**
     * 是否开启耳返
     *
     * @return 是否开启耳返
     */
    @Override
    public synchronized boolean isEarMonitorEnabled() {
        // Reports false when there is no native track.
        if (isNativeReady()) {
            return nativeIsEarMonitorEnabled(getNativeTrack());
        }
        return false;
    }

    /**
     * 开启/关闭耳返功能
     *
     * @param earMonitorEnabled 设置耳返开关状态。可设置为：
     *                          <ul>
     *                              <li>true：开启。</li>
     *                              <li>false：关闭。</li>
     *                          </ul>
     */
    @Override
    public synchronized void setEarMonitorEnabled(boolean earMonitorEnabled) {
        if (isNativeReady()) {
            nativeSetEarMonitorEnabled(getNativeTrack(), earMonitorEnabled);
        }
    }

    @Override
    public void setMicrophoneEventListener(QNMicrophoneEventListener eventListener) {
        // The listener is stored in the mixer's holder; with no mixer or no holder it is dropped,
        // though the event is still recorded.
        if (mixer != null) {
            if (mixer.microphoneListenerHolder != null) {
                mixer.microphoneListenerHolder.listener = eventListener;
            }
        }
        JSONObject dataCollector = new JSONObject();
        JsonUtils.putJsonSafe(dataCollector, "valid_listener", eventListener != null);
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.SetMicrophoneEventListener,
                        dataCollector.toString()));
    }

    /**
     * 设置耳返音量
     *
     * @param volume 耳返音量
     */
    @Override
    public synchronized void setPlayingVolume(float volume) {
        if (isNativeReady()) {
            nativeSetPlayingVolume(getNativeTrack(), volume);
        }
    }

    /**
     * 获取耳返音量
     *
     * @return float 耳返音量
     */
    @Override
    public synchronized float getPlayingVolume() {
        // Reports 0 when there is no native track.
        if (isNativeReady()) {
            return nativeGetPlayingVolume(getNativeTrack());
        }
        return 0;
    }

    /**
     * 开始录制
     */
    @Override
    public boolean startRecording() {
        // The native recording state is updated only when the mixer start succeeded and the track
        // is live; the result tells whether the mixer started.
        boolean ret = mixer != null && mixer.startRecording();
        if (ret && isNativeReady()) {
            nativeUpdateRecordingState(getNativeTrack(), true);
        }
        return ret;
    }

    /**
     * 停止录制
     */
    @Override
    public boolean stopRecording() {
        // Mirrors startRecording: the native state becomes stopped only when the mixer stop
        // succeeded.
        boolean ret = mixer != null && mixer.stopRecording();
        if (ret && isNativeReady()) {
            nativeUpdateRecordingState(getNativeTrack(), false);
        }
        return ret;
    }

    /**
     * 销毁本地音频采集，释放资源
     */
    @Override
    public void destroy() {
        // The mixer is released and the executor shut down before the parent teardown; clearing
        // executor makes onRecordStateChanged skip later callbacks.
        if (mixer != null) {
            mixer.release();
        }
        executor.shutdown();
        executor = null;
        super.destroy();
    }

    @Override
    public final void onRecordStateChanged(final AudioDeviceManager.RecordingState state) {
        // Callbacks are ignored when no executor is set or it is already shut down, as after
        // destroy.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        RtcLogger.logInfo("onAudioRecordStateChanged : " + state.name());
                        if (isNativeReady()) {
                            // Only STARTED maps to recording on; every other state marks recording
                            // as stopped.
                            nativeUpdateRecordingState(getNativeTrack(), state == AudioDeviceManager.RecordingState.STARTED);
                        }
                    }
                }
            });
        }
    }

    private static native float nativeGetPlayingVolume(long microphoneTrack);

    private static native void nativeSetPlayingVolume(long microphoneTrack, float playingVolume);

    private static native boolean nativeIsEarMonitorEnabled(long microphoneTrack);

    private static native void nativeSetEarMonitorEnabled(long microphoneTrack, boolean earMonitorEnable);

    private static native void nativeUpdateRecordingState(long microphoneTrack, boolean start);
}
