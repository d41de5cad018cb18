package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.model.QNTexture;

/**
 * A frame pushed into a custom video track: NV21 bytes in buffer (YUV_NV21) or a texture
 * (TEXTURE_RGB).
 */
public class QNVideoFrame {
    /**
     * type decides what is read: TEXTURE_RGB uses texture, and anything else, null included, uses
     * buffer as NV21.
     */
    public QNVideoFrameType type;
    public byte[] buffer;
    public QNTexture texture;
    public int width;
    public int height;
    public int rotation;
    public long timestampNs;
}
