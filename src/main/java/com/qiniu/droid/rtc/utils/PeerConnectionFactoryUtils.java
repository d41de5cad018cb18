/*
 * Builds one PeerConnectionFactory from the app setting and the SDK config, and exposes its native
 * pointer and a dispose method. Instances come from the nested Builder, whose create passes its
 * fields straight to the constructor. The constructor initializes the library, applies the encoder
 * flags, picks the encoder and decoder factories, and initializes the core audio manager before it
 * reads the audio device module from that manager.
 */
package com.qiniu.droid.rtc.utils;

import android.content.Context;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.core.RtcCoreManager;

import org.britevel.DefaultVideoDecoderFactory;
import org.britevel.DefaultVideoEncoderFactory;
import org.britevel.HardwareVideoEncoderFactory;
import org.britevel.MediaCodecVideoEncoder;
import org.britevel.PeerConnectionFactory;

public class PeerConnectionFactoryUtils {

    private PeerConnectionFactory factory;

    PeerConnectionFactoryUtils(Context context, QNRTCSetting setting, RTCSdkConfig config) {
        RtcLogger.logInfo("config: " + config.toString());
        // This static call runs before the factory is built.
        if (setting.isEncoderQualityMode()) {
            RtcLogger.logInfo("Encoder Quality mode");
            MediaCodecVideoEncoder.setEncodeQualityMode();
        }

        PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(context)
                        .setEnableInternalTracer(false)
                        .createInitializationOptions());
        PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder();
        builder.setPlatformPath(context.getFilesDir().getPath());
        // The static flag is overwritten from the config each time an instance is constructed.
        HardwareVideoEncoderFactory.FORCE_USE_NV12_COLOR_FORMAT = config.hardwareEncoderUseNV12;
        RtcLogger.logInfo("config encoder: " + config.encoderType +", decoder: " + config.decoderType +
                ", settingHwEnabled:" + setting.isHWCodecEnabled());
        // For Invalid, the last flag is true when the setting disables hardware codecs. It is
        // false for HardwareH264 and true for SoftwareH264WithFallback. Any other encoder type
        // sets no encoder factory, so the builder's own default applies.
        if (config.encoderType == RTCSdkConfig.VideoEncoderType.Invalid) {
            builder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(RtcCoreManager.getEglBaseContext(), false,
                    true, !setting.isHWCodecEnabled()));
        } else if (config.encoderType == RTCSdkConfig.VideoEncoderType.HardwareH264 ||
                config.encoderType == RTCSdkConfig.VideoEncoderType.SoftwareH264WithFallback) {
            builder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(RtcCoreManager.getEglBaseContext(), false,
                    true, config.encoderType == RTCSdkConfig.VideoEncoderType.SoftwareH264WithFallback));
        }

        // Other decoder types set no decoder factory, so the builder's own default applies.
        if (config.decoderType == RTCSdkConfig.VideoDecoderType.Invalid ||
                config.decoderType == RTCSdkConfig.VideoDecoderType.HardwareH264) {
            builder.setVideoDecoderFactory(new DefaultVideoDecoderFactory(RtcCoreManager.getEglBaseContext()));
        }

        // Must run before getAudioDeviceManager is read below, because that read takes the audio
        // module from the manager initialized here.
        RtcCoreManager.initAudioManager(config);

        builder.setOptions(null);



        builder.setAudioDeviceModule(RtcCoreManager.getAudioDeviceManager().audioDeviceModule);
        factory = builder.createPeerConnectionFactory();
        RtcLogger.logInfo("Peer connection factory created.");
    }

    long getPeerConnectionFactory() {
        // Returns 0 once dispose has cleared the factory.
        return factory != null ? factory.getNativeOwnedFactoryAndThreads() : 0;
    }

    /**
     * The config argument is not read.
     */
    void updateConfig(RTCSdkConfig config) {
        RtcCoreManager.noop();
    }

    void dispose() {
        // The tracer calls run even when factory is already null. The factory itself is disposed
        // at most once and then nulled.
        PeerConnectionFactory.stopInternalTracingCapture();
        PeerConnectionFactory.shutdownInternalTracer();
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
    }


    public static class Builder {

        private Context context;
        private QNRTCSetting setting;
        private RTCSdkConfig config;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setSetting(QNRTCSetting setting) {
            this.setting = setting;
            return this;
        }

        public Builder setConfig(RTCSdkConfig config) {
            this.config = config;
            return this;
        }

        /**
         * No field is checked for null: a missing config or setting throws a NullPointerException
         * in the constructor.
         */
        PeerConnectionFactoryUtils create() {
            return new PeerConnectionFactoryUtils(context, setting, config);
        }

    }

}
