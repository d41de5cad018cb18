/*
 * Per-frame hook on a track's video, called either with a byte array or with a texture id and its
 * transform. Each call also carries the frame's size, rotation and timestamp.
 */
package com.qiniu.droid.rtc;

public interface QNVideoFrameListener {
    void onYUVFrameAvailable(byte[] data, QNVideoFrameType type, int width, int height, int rotation,
                             long timestampNs);

    /**
     * 纹理帧回调，仅摄像头 Track 有。返回值为后续使用的纹理 id，transformMatrix 可在原数组上修改。
     */
    int onTextureFrameAvailable(int textureId, QNVideoFrameType type, int width, int height, int rotation,
                                long timestampNs, float[] transformMatrix);
}
