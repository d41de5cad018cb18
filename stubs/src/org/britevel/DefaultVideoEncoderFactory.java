/*
 * Stand-in for the default video encoder factory of the renamed WebRTC layer (org.britevel): it
 * keeps nothing, since no media coding happens here.
 */
package org.britevel;

public class DefaultVideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
                                      boolean enableH264HighProfile, boolean fallbackToSoftware) {
    }
}
