/*
 * Stand-in for the hardware video encoder factory of the renamed WebRTC layer (org.britevel): only
 * the process-wide NV12 switch that the SDK sets.
 */
package org.britevel;

public class HardwareVideoEncoderFactory {
    public static boolean FORCE_USE_NV12_COLOR_FORMAT;
}
