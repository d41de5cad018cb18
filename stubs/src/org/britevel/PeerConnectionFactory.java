/*
 * Stand-in for the PeerConnectionFactory of the renamed WebRTC layer (org.britevel), whose native
 * factory cannot be had. It routes the debug-output severity to Logging and builds factories that
 * own a unique non-zero handle until disposed; the options and parts it is given change nothing,
 * as nothing is coded or traced here.
 */
package org.britevel;

import android.content.Context;

import org.britevel.audio.JavaAudioDeviceModule;

import java.util.concurrent.atomic.AtomicLong;

public class PeerConnectionFactory {

    private static final AtomicLong nextHandle = new AtomicLong(1);

    private long nativeFactory = nextHandle.getAndIncrement();

    /**
     * Factories build without this call; WebRTC requires it first and throws otherwise.
     */
    public static void initialize(InitializationOptions options) {
    }

    public static void enableLogToDebugOutput(Logging.Severity severity) {
        Logging.enableLogToDebugOutput(severity);
    }

    public static void stopInternalTracingCapture() {
    }

    public static void shutdownInternalTracer() {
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
        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Builder {
        public Builder setPlatformPath(String path) {
            return this;
        }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory factory) {
            return this;
        }

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory factory) {
            return this;
        }

        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(JavaAudioDeviceModule module) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }
}
