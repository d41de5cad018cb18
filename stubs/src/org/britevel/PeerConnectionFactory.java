/*
 * Stand-in for the PeerConnectionFactory of the renamed WebRTC layer (org.britevel), whose native
 * factory cannot be had. It keeps the process-wide init state, routes the debug-output severity to
 * Logging, and builds factories that own a unique non-zero handle until disposed. Initializing
 * again after a deinit is allowed.
 */
package org.britevel;

import android.content.Context;

import org.britevel.audio.AudioDeviceModule;

import java.util.concurrent.atomic.AtomicLong;

public class PeerConnectionFactory {

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static volatile InitializationOptions initOptions;
    private static volatile boolean tracerRunning;

    private final String platformPath;
    private final DefaultVideoEncoderFactory encoderFactory;
    private final DefaultVideoDecoderFactory decoderFactory;
    private final Options options;
    private final AudioDeviceModule audioDeviceModule;
    private long nativeFactory;

    private PeerConnectionFactory(Builder builder) {
        platformPath = builder.platformPath;
        encoderFactory = builder.encoderFactory;
        decoderFactory = builder.decoderFactory;
        options = builder.options;
        audioDeviceModule = builder.audioDeviceModule;
        nativeFactory = nextHandle.getAndIncrement();
    }

    public static void initialize(InitializationOptions options) {
        initOptions = options;
        tracerRunning = options.enableInternalTracer;
    }

    public static void enableLogToDebugOutput(Logging.Severity severity) {
        Logging.enableLogToDebugOutput(severity);
    }

    public static void stopInternalTracingCapture() {
        tracerRunning = false;
    }

    public static void shutdownInternalTracer() {
        tracerRunning = false;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * 0 once disposed.
     */
    public synchronized long getNativeOwnedFactoryAndThreads() {
        return nativeFactory;
    }

    public synchronized void dispose() {
        nativeFactory = 0;
    }

    public static class Options {
    }

    public static class InitializationOptions {
        final Context applicationContext;
        final boolean enableInternalTracer;

        private InitializationOptions(Context applicationContext, boolean enableInternalTracer) {
            this.applicationContext = applicationContext;
            this.enableInternalTracer = enableInternalTracer;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;
            private boolean enableInternalTracer;

            Builder(Context context) {
                this.context = context;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                this.enableInternalTracer = enable;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(context.getApplicationContext(), enableInternalTracer);
            }
        }
    }

    public static class Builder {
        private String platformPath;
        private DefaultVideoEncoderFactory encoderFactory;
        private DefaultVideoDecoderFactory decoderFactory;
        private Options options;
        private AudioDeviceModule audioDeviceModule;

        Builder() {
        }

        public Builder setPlatformPath(String path) {
            this.platformPath = path;
            return this;
        }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory factory) {
            this.encoderFactory = factory;
            return this;
        }

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory factory) {
            this.decoderFactory = factory;
            return this;
        }

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule module) {
            this.audioDeviceModule = module;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(this);
        }
    }
}
