/*
 * Stand-in for the MediaCodec video encoder of the renamed WebRTC layer (org.britevel): only the
 * quality-mode switch that the SDK calls, which changes nothing as no media coding happens here.
 */
package org.britevel;

public class MediaCodecVideoEncoder {
    public static void setEncodeQualityMode() {
    }
}
