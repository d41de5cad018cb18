/*
 * Stand-in for org.britevel.audio.JavaAudioDeviceModule, the Java audio device module of the renamed
 * WebRTC layer. There is no real device: while recording, a thread of its own hands a 10 ms buffer of
 * 16-bit PCM (silence, as no microphone is read) to the record data callback every 10 ms. Playout goes
 * through the WebRtcOpenSLESPlayer it creates; the buffers its native side hands to
 * that player reach the play data callback, and speaker mute goes to that player.
 */
package org.britevel.audio;

import android.media.AudioFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.britevel.Logging;

public class JavaAudioDeviceModule {
    private static final String TAG = "JavaAudioDeviceModule";
    private static final int BUFFERS_PER_SECOND = 100;

    public interface AudioTrackEventListener {
        void onWebRtcAudioTrackInitDone();

        void onWebRtcAudioTrackReleased();
    }

    public interface AudioDataCallback {
        void onAudioDataAvailable(ByteBuffer buffer, int audioFormat, int channelCount, int sampleRate, int bytes, long timestampNs);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);
    }

    private final WebRtcOpenSLESPlayer player;
    private final AudioDataCallback recordDataCallback;
    private volatile int sampleRate = 16000;
    private volatile int channelCount = 1;
    private volatile boolean externalAudioRecord;
    private Thread recordThread;

    public JavaAudioDeviceModule(AudioDataCallback recordDataCallback, AudioDataCallback playDataCallback,
                                 AudioTrackErrorCallback trackErrorCallback) {
        this.recordDataCallback = recordDataCallback;
        this.player = new WebRtcOpenSLESPlayer(trackErrorCallback);
        this.player.setPlayDataCallback(playDataCallback);
    }

    /**
     * With external record on, the device reads no microphone and hands no buffers.
     */
    public void enableExternalAudioRecord(boolean enable) {
        externalAudioRecord = enable;
    }

    /**
     * Takes effect at the next startRecording.
     */
    public void setInputAudioParams(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public void setSpeakerMute(boolean mute) {
        player.setSpeakerMute(mute);
    }

    public void setUseCommunicationMode(boolean enable) {
        player.setUseCommunicationMode(enable);
    }

    /**
     * @return false when the input parameters cannot be recorded; true when recording
     */
    public synchronized boolean startRecording() {
        if (recordThread != null) {
            return true;
        }
        final int rate = sampleRate;
        final int channels = channelCount;
        if (rate < BUFFERS_PER_SECOND || channels < 1 || channels > 2) {
            Logging.e(TAG, "Unsupported input " + rate + " Hz, " + channels + " channels");
            return false;
        }
        recordThread = new Thread(() -> record(rate, channels), "AudioRecordThread");
        recordThread.setDaemon(true);
        recordThread.start();
        Logging.d(TAG, "startRecording " + rate + " Hz, " + channels + " channels");
        return true;
    }

    public boolean stopRecording() {
        Thread thread;
        synchronized (this) {
            thread = recordThread;
            recordThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Logging.d(TAG, "stopRecording");
        return true;
    }

    private synchronized boolean isRecording(Thread thread) {
        return recordThread == thread;
    }

    private void record(int rate, int channels) {
        int bytes = rate / BUFFERS_PER_SECOND * channels * 2;
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
        byte[] silence = new byte[bytes];
        long periodNs = 1_000_000_000L / BUFFERS_PER_SECOND;
        long next = System.nanoTime();
        while (isRecording(Thread.currentThread())) {
            if (!externalAudioRecord && recordDataCallback != null) {
                ((Buffer) buffer).clear();
                buffer.put(silence);
                ((Buffer) buffer).flip();
                recordDataCallback.onAudioDataAvailable(buffer, AudioFormat.ENCODING_PCM_16BIT, channels, rate, bytes, System.nanoTime());
            }
            next += periodNs;
            long sleepNs = next - System.nanoTime();
            if (sleepNs > 0) {
                try {
                    Thread.sleep(sleepNs / 1_000_000L, (int) (sleepNs % 1_000_000L));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
