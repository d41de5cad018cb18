/*
 * Stand-in for the default video decoder factory of the renamed WebRTC layer (org.britevel): it
 * only keeps the shared EGL context, since no media coding happens here.
 */
package org.britevel;

public class DefaultVideoDecoderFactory {
    private final EglBase.Context eglContext;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        this.eglContext = eglContext;
    }
}
