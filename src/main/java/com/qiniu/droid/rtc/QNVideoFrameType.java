/*
 * Tells whether a frame's pixels are NV21 bytes or an RGB texture.
 */
package com.qiniu.droid.rtc;

public enum QNVideoFrameType {
    YUV_NV21,
    TEXTURE_RGB
}
