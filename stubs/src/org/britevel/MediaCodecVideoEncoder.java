/*
 * Stand-in for the MediaCodec video encoder of the renamed WebRTC layer (org.britevel): only the
 * process-wide quality-mode switch that the SDK sets.
 */
package org.britevel;

public class MediaCodecVideoEncoder {
    private static volatile boolean encodeQualityMode;

    public static void setEncodeQualityMode() {
        encodeQualityMode = true;
    }
}
