package com.qiniu.droid.rtc.statistics;

/**
 * Times in ms spent in the last YUV and texture frame callbacks. Long.MAX_VALUE means not measured
 * since the last report.
 */
public final class FrameTiming {
    /**
     * Long.MAX_VALUE marks no measurement, since any real time is smaller.
     */
    public long yuvCallbackTime = Long.MAX_VALUE;
    public long textureCallbackTime = Long.MAX_VALUE;
}
