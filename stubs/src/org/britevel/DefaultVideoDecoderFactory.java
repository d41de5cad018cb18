/*
 * Stand-in for the default video decoder factory of the renamed WebRTC layer (org.britevel): it
 * keeps nothing, since no media coding happens here.
 */
package org.britevel;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
