/*
 * Stand-in for the default video encoder factory of the renamed WebRTC layer (org.britevel): it
 * only keeps the choices it was built with, since no media coding happens here.
 */
package org.britevel;

public class DefaultVideoEncoderFactory {
    private final EglBase.Context eglContext;
    private final boolean enableIntelVp8Encoder;
    private final boolean enableH264HighProfile;
    private final boolean fallbackToSoftware;

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
                                      boolean enableH264HighProfile, boolean fallbackToSoftware) {
        this.eglContext = eglContext;
        this.enableIntelVp8Encoder = enableIntelVp8Encoder;
        this.enableH264HighProfile = enableH264HighProfile;
        this.fallbackToSoftware = fallbackToSoftware;
    }
}
