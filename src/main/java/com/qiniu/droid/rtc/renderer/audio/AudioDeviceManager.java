/*
 * Ties one audio device module to the Android AudioManager. The audio mode is saved at initialize
 * and given back at release, and the output route is recomputed from the speakerphone choice and
 * from Bluetooth and wired headset state. Capture start and stop are tracked so the microphone
 * track hears each real change. Methods that touch the route, the mode or recording synchronize on
 * the manager, and BluetoothHeadsetManager calls back into updateAudioRoute. state is public and
 * is only ever set back to IDLE here, so callers set RUNNING before startRecording can succeed.
 */
package com.qiniu.droid.rtc.renderer.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;

import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNAudioScene;
import com.qiniu.droid.rtc.QNMicrophoneEventListener;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.track.MicrophoneAudioTrackImpl;
import com.qiniu.droid.rtc.utils.RTCSdkConfig;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.britevel.audio.JavaAudioDeviceModule;

/**
 * Owns the audio device module and the system audio route. Captured PCM goes, after the capture
 * gain, to the local frame listeners and then to the native volume level; played PCM goes to the
 * mixed playout listeners. release() may run any number of times and the manager stays usable.
 */
public class AudioDeviceManager {
    /**
     * Same code goes to the native platform error and to the app's microphone listener.
     */
    private static final int MICROPHONE_ERROR = 24001;

    /**
     * RUNNING gates startRecording and lets updateAudioRoute restart a stopped Bluetooth manager.
     */
    public enum State {
        IDLE,
        RUNNING
    }

    public enum RecordingState {
        STARTED,
        STOPPED
    }

    public interface RecordingStateListener {
        void onRecordStateChanged(RecordingState state);
    }

    /**
     * Holder so the listener can be swapped without touching the manager; it is read once per
     * error report.
     */
    public static class MicrophoneListenerHolder {
        public volatile QNMicrophoneEventListener listener;
    }

    /**
     * Build.MODEL values whose capture stays at 16 kHz.
     */
    public static final Set<String> lowSampleRateModels = new HashSet<>();

    /**
     * Read once per route change; when it is null, nobody is told.
     */
    public volatile AudioRouteObserver routeObserver;
    public volatile State state = State.IDLE;
    public boolean externalRecordEnabled;
    public final JavaAudioDeviceModule audioDeviceModule;
    public final RTCSdkConfig sdkConfig;
    public final BluetoothHeadsetManager bluetoothManager;
    /**
     * Supplies the native handle for volume metering and receives recording state changes;
     * release() clears it.
     */
    public volatile MicrophoneAudioTrackImpl microphoneTrack;
    /**
     * 1 speakerphone, 0 earpiece, -1 not chosen.
     */
    public int speakerphoneMode = -1;
    public final AudioManager systemAudioManager;
    public final MicrophoneListenerHolder microphoneListenerHolder = new MicrophoneListenerHolder();
    /**
     * Listeners of the mixed playout audio of all remote tracks.
     */
    public final Set<QNAudioFrameListener> mixerSource = new CopyOnWriteArraySet<>();
    /**
     * Listeners of captured PCM after the gain. Copy-on-write sets let audio callbacks iterate
     * while other threads add or remove.
     */
    private final Set<QNAudioFrameListener> frameListeners = new CopyOnWriteArraySet<>();
    /**
     * Volatile because app threads write it while it is read once per captured buffer.
     */
    private volatile double recordingVolume = 1.0;
    /**
     * Guarded by the manager's lock; the track is notified only when this value flips.
     */
    private boolean recording;
    /**
     * Mode found at initialize and restored by release; it stays MODE_NORMAL if initialize never
     * ran.
     */
    private int savedAudioMode = AudioManager.MODE_NORMAL;
    /**
     * Last reported route. It is null until the first updateAudioRoute, so that first call always
     * reports.
     */
    private QNAudioDevice audioDevice;

    private AudioDeviceManager(Context context, RTCSdkConfig config) {
        this.sdkConfig = config;
        this.systemAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The first callback receives captured buffers. The second hands buffers straight to
        // mixerSource with no gain and drops the timestamp. The third only logs.
        this.audioDeviceModule = new JavaAudioDeviceModule(this::onRecordData,
                (buffer, audioFormat, channels, sampleRate, bytes, timestampNs) -> deliver(mixerSource, buffer, audioFormat, channels, sampleRate, bytes),
                message -> RtcLogger.logError("audio playout init failed: " + message));
        // Gets this manager back so its proxy callbacks can re-route.
        this.bluetoothManager = new BluetoothHeadsetManager(context, systemAudioManager, this);
    }

    /**
     * Each call builds a separate manager with its own device module.
     */
    public static AudioDeviceManager create(Context context, QNRTCSetting setting, RTCSdkConfig config) {
        return new AudioDeviceManager(context, config);
    }

    /**
     * Saves the mode before anything changes it, so release can restore it; a second call
     * overwrites the saved mode with whatever is current then.
     */
    public synchronized void initialize() {
        savedAudioMode = systemAudioManager.getMode();
        bluetoothManager.start();
        updateAudioRoute();
    }

    /**
     * Set semantics make adding the same listener twice a no-op.
     */
    public void addAudioFrameListener(QNAudioFrameListener listener) {
        mixerSource.add(listener);
    }

    public void removeAudioFrameListener(QNAudioFrameListener listener) {
        mixerSource.remove(listener);
    }

    /**
     * These listeners get captured audio after the capture gain.
     */
    public void addFrameListener(QNAudioFrameListener listener) {
        frameListeners.add(listener);
    }

    public void removeFrameListener(QNAudioFrameListener listener) {
        frameListeners.remove(listener);
    }

    /**
     * Capture gain; 1.0 leaves the PCM as captured.
     */
    public void setRecordingVolume(double volume) {
        // A change applies from the next captured buffer, and only 16-bit PCM is scaled. For
        // example, 0.5 halves each sample, and 2.0 doubles it with clamping at the short range.
        recordingVolume = volume;
    }

    /**
     * Fails while no microphone track holds the manager, or when the device cannot record.
     */
    public synchronized boolean startRecording() {
        // When not RUNNING it fails silently; only a device failure reaches the listeners.
        if (state != State.RUNNING) {
            return false;
        }
        if (!audioDeviceModule.startRecording()) {
            reportMicrophoneError("start recording failed");
            return false;
        }
        // The track hears STARTED only if recording was off before.
        setRecording(true);
        return true;
    }

    public synchronized boolean stopRecording() {
        // If the module fails to stop, recording stays marked on and the track is not told.
        if (!audioDeviceModule.stopRecording()) {
            return false;
        }
        setRecording(false);
        return true;
    }

    /**
     * Restarts a running capture so new input parameters take effect.
     */
    public synchronized void updateRecording() {
        // Nothing happens while capture is off. The stop result is ignored; only a failed restart
        // marks recording off and reports the error.
        if (recording) {
            audioDeviceModule.stopRecording();
            if (!audioDeviceModule.startRecording()) {
                setRecording(false);
                reportMicrophoneError("restart recording failed");
            }
        }
    }

    public synchronized void setAudioScene(QNAudioScene scene) {
        // Only VOICE_CHAT uses communication mode; every other scene, null included, sets
        // MODE_NORMAL.
        boolean communicationModeOn = scene == QNAudioScene.VOICE_CHAT;
        systemAudioManager.setMode(communicationModeOn ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioDeviceModule.setUseCommunicationMode(communicationModeOn);
        // Hardware echo cancelling and noise suppression work only in communication mode.
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.AudioModeChanged,
                new PlatformEvent.EventAudioModeChanged(scene, communicationModeOn, !communicationModeOn, !communicationModeOn));
        // Re-applies the current route under the new mode.
        updateAudioRoute();
    }

    /**
     * Order: speakerphone when chosen, a Bluetooth headset, a wired headset, the earpiece when
     * chosen, else the speakerphone.
     */
    public synchronized void updateAudioRoute() {
        // A Bluetooth manager stopped by release, or one whose start failed for lack of
        // permission, is retried here once state is RUNNING.
        if (state == State.RUNNING && !bluetoothManager.isStarted()) {
            bluetoothManager.start();
        }
        QNAudioDevice device;
        // For example, mode -1 with a wired headset and no Bluetooth headset gives WIRED_HEADSET,
        // and with nothing plugged in gives SPEAKERPHONE.
        if (speakerphoneMode == 1) {
            device = QNAudioDevice.SPEAKERPHONE;
        } else if (bluetoothManager.headset != null) {
            device = QNAudioDevice.BLUETOOTH;
        } else if (systemAudioManager.isWiredHeadsetOn()) {
            device = QNAudioDevice.WIRED_HEADSET;
        } else if (speakerphoneMode == 0) {
            device = QNAudioDevice.EARPIECE;
        } else {
            device = QNAudioDevice.SPEAKERPHONE;
        }
        // SCO is on only for the Bluetooth route and the speakerphone only for the speaker route,
        // so moving away switches each off.
        bluetoothManager.setScoOn(device == QNAudioDevice.BLUETOOTH);
        systemAudioManager.setSpeakerphoneOn(device == QNAudioDevice.SPEAKERPHONE);
        // Outputs are re-applied on every call, but the log, the platform event and the observer
        // fire only when the route differs from the last one.
        if (device != audioDevice) {
            audioDevice = device;
            RtcLogger.logInfo("audio route changed to " + device);
            QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.DeviceChanged,
                    new PlatformEvent.EventDeviceChanged(PlatformEvent.EventDeviceChanged.MICROPHONE, device.name()));
            // A single volatile read, so the observer checked is the one called.
            AudioRouteObserver observer = routeObserver;
            if (observer != null) {
                observer.onAudioRouteChanged(device);
            }
        }
    }

    /**
     * Stops capture and SCO, gives back the audio mode, and drops the microphone track; the device
     * module itself belongs to the peer connection factory and stays.
     */
    public synchronized void release() {
        // Goes through stopRecording, so the track hears STOPPED if capture was on and the module
        // stopped.
        stopRecording();
        bluetoothManager.stop();
        // Only the mode is restored; the speakerphone and SCO state set by routing are left as
        // they are, apart from SCO, which the Bluetooth stop turns off.
        systemAudioManager.setMode(savedAudioMode);
        microphoneTrack = null;
        // The manager can run again after initialize, but state must be set to RUNNING anew before
        // recording.
        state = State.IDLE;
    }

    /**
     * Repeated calls with the same value notify nobody.
     */
    private void setRecording(boolean on) {
        if (recording == on) {
            return;
        }
        recording = on;
        MicrophoneAudioTrackImpl track = microphoneTrack;
        if (track != null) {
            track.onRecordStateChanged(on ? RecordingState.STARTED : RecordingState.STOPPED);
        }
    }

    /**
     * Reports in order to the log, to the native platform error, and then to the app listener if
     * one is set.
     */
    private void reportMicrophoneError(String message) {
        RtcLogger.logError("microphone: " + message);
        QNRTCNative.platformErrorHappened(new PlatformEvent.EventSDKError(MICROPHONE_ERROR, message));
        QNMicrophoneEventListener listener = microphoneListenerHolder.listener;
        if (listener != null) {
            listener.onError(MICROPHONE_ERROR, message);
        }
    }

    private void onRecordData(ByteBuffer buffer, int audioFormat, int channels, int sampleRate, int bytes, long timestampNs) {
        double gain = recordingVolume;
        // The gain is applied in place, so listeners and the volume meter see the scaled samples;
        // other encodings pass through unscaled.
        if (gain != 1.0 && audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
            // The duplicate shares the bytes but has its own order and position, so the caller's
            // buffer state is untouched; samples are read and written in native byte order.
            ByteBuffer pcm = buffer.duplicate().order(ByteOrder.nativeOrder());
            // Steps one sample at a time; the i + 1 < bytes test skips a trailing odd byte.
            for (int i = 0; i + 1 < bytes; i += 2) {
                long sample = Math.round(pcm.getShort(i) * gain);
                // For example, gain 2.0 turns 20000 into 40000, which clamps to 32767, and turns
                // -20000 into -32768.
                pcm.putShort(i, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
            }
        }
        // Listeners see the buffer before volume metering.
        deliver(frameListeners, buffer, audioFormat, channels, sampleRate, bytes);
        MicrophoneAudioTrackImpl track = microphoneTrack;
        // Metering needs a track with a non-zero native handle; without one, the copy is skipped.
        long publisher = track != null ? track.getNativeTrack() : 0;
        if (publisher != 0) {
            // Copies bytes bytes from position 0; listeners may have moved the position, so it is
            // reset first.
            byte[] data = new byte[bytes];
            ((Buffer) buffer).position(0);
            buffer.get(data);
            QNRTCNative.updateVolumeLevel(data, publisher);
        }
    }

    private static void deliver(Set<QNAudioFrameListener> listeners, ByteBuffer buffer, int audioFormat, int channels,
                                int sampleRate, int bytes) {
        // 8-bit PCM is 1 byte per sample, float is 4, and any other encoding counts as 2. For
        // example, 1920 bytes of 16-bit stereo give 1920/(2*2)=480 frames.
        int bytesPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1
                : audioFormat == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
        int numberOfFrames = bytes / (channels * bytesPerSample);
        for (QNAudioFrameListener listener : listeners) {
            ((Buffer) buffer).position(0);
            listener.onAudioFrameAvailable(buffer, sampleRate, channels, bytesPerSample, numberOfFrames);
        }
    }
}
