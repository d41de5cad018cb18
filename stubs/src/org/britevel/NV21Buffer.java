/*
 * Stand-in for the NV21 buffer of the renamed WebRTC layer (org.britevel): wraps an NV21 array (Y
 * plane, then interleaved V/U) and converts it to I420 in Java.
 */
package org.britevel;

import java.nio.ByteBuffer;

public class NV21Buffer implements VideoFrame.Buffer {
    private final byte[] data;
    private final int width;
    private final int height;

    /**
     * releaseCallback is dropped and release() does nothing, unlike WebRTC, which runs the
     * callback once the last reference is released.
     */
    public NV21Buffer(byte[] data, int width, int height, Runnable releaseCallback) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        JavaI420Buffer i420 = JavaI420Buffer.allocate(width, height);
        ByteBuffer y = i420.getDataY();
        ByteBuffer u = i420.getDataU();
        ByteBuffer v = i420.getDataV();
        for (int row = 0; row < height; row++) {
            y.position(row * i420.getStrideY());
            y.put(data, row * width, width);
        }
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        for (int row = 0; row < chromaHeight; row++) {
            for (int col = 0; col < chromaWidth; col++) {
                int src = width * height + row * chromaWidth * 2 + col * 2;
                v.put(row * i420.getStrideV() + col, data[src]);
                u.put(row * i420.getStrideU() + col, data[src + 1]);
            }
        }
        return i420;
    }

    @Override
    public void release() {
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth,
                                          int scaleHeight) {
        return toI420().cropAndScale(cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight);
    }
}
