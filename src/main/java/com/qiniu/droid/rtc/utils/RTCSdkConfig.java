/*
 * Holds the video codec choice and the audio-record overrides for the SDK. The codec fields and
 * the NV12 flag are public and written directly. The sample rate and channel are private and have
 * getters but no setter here.
 */
package com.qiniu.droid.rtc.utils;

/**
 * Codec and audio-record overrides handed over by the native layer at init. Invalid means "no
 * override": the app setting decides.
 */
public class RTCSdkConfig {

    public boolean hardwareEncoderUseNV12;
    public VideoEncoderType encoderType = VideoEncoderType.Invalid;
    public VideoDecoderType decoderType = VideoDecoderType.Invalid;
    private AudioRecordSampleRate audioRecordSampleRate = AudioRecordSampleRate.Invalid;
    private AudioRecordChannel audioRecordChannel = AudioRecordChannel.Invalid;

    public AudioRecordSampleRate getAudioRecordSampleRate() {
        return audioRecordSampleRate;
    }

    public AudioRecordChannel getAudioRecordChannel() {
        return audioRecordChannel;
    }

    /**
     * Invalid is listed first in each enum, and every enum-typed field above starts at it.
     */
    public enum VideoEncoderType {
        Invalid,
        HardwareH264,
        SoftwareH264WithFallback
    }

    public enum VideoDecoderType {
        Invalid,
        HardwareH264
    }

    public enum AudioRecordSampleRate {
        Invalid,
        SampleRate16k
    }

    public enum AudioRecordChannel {
        Invalid,
        Mono,
        Stereo
    }
}
