/*
 * Stand-in for the Java-heap I420 buffer of the renamed WebRTC layer (org.britevel): three planes
 * in one array, cropped and scaled by nearest-neighbour sampling.
 */
package org.britevel;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;
    private final int strideY;
    private final int strideUV;

    private JavaI420Buffer(int width, int height, ByteBuffer dataY, ByteBuffer dataU, ByteBuffer dataV,
                           int strideY, int strideUV) {
        this.width = width;
        this.height = height;
        this.dataY = dataY;
        this.dataU = dataU;
        this.dataV = dataV;
        this.strideY = strideY;
        this.strideUV = strideUV;
    }

    /**
     * A zero-filled buffer of the given size.
     */
    public static JavaI420Buffer allocate(int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaSize = chromaWidth * ((height + 1) / 2);
        // Heap memory from ByteBuffer.allocate, unlike WebRTC's JavaI420Buffer.allocate, which
        // returns natively allocated direct buffers.
        ByteBuffer data = ByteBuffer.allocate(width * height + 2 * chromaSize);
        return new JavaI420Buffer(width, height, slice(data, 0, width * height),
                slice(data, width * height, chromaSize), slice(data, width * height + chromaSize, chromaSize),
                width, chromaWidth);
    }

    private static ByteBuffer slice(ByteBuffer data, int offset, int length) {
        ByteBuffer copy = data.duplicate();
        copy.position(offset);
        copy.limit(offset + length);
        return copy.slice();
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
    public ByteBuffer getDataY() {
        return dataY.slice();
    }

    @Override
    public ByteBuffer getDataU() {
        return dataU.slice();
    }

    @Override
    public ByteBuffer getDataV() {
        return dataV.slice();
    }

    @Override
    public int getStrideY() {
        return strideY;
    }

    @Override
    public int getStrideU() {
        return strideUV;
    }

    @Override
    public int getStrideV() {
        return strideUV;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        return this;
    }

    /**
     * Does nothing, and there is no reference count, unlike WebRTC, which frees the planes through
     * a release callback when the last reference goes.
     */
    @Override
    public void release() {
    }

    /**
     * Samples the nearest pixel in Java, unlike WebRTC, which scales natively through libyuv with
     * filtering.
     */
    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth,
                                          int scaleHeight) {
        JavaI420Buffer out = allocate(scaleWidth, scaleHeight);
        scalePlane(dataY, strideY, cropX, cropY, cropWidth, cropHeight, out.dataY, out.strideY, scaleWidth,
                scaleHeight);
        int outChromaWidth = (scaleWidth + 1) / 2;
        int outChromaHeight = (scaleHeight + 1) / 2;
        scalePlane(dataU, strideUV, cropX / 2, cropY / 2, (cropWidth + 1) / 2, (cropHeight + 1) / 2, out.dataU,
                out.strideUV, outChromaWidth, outChromaHeight);
        scalePlane(dataV, strideUV, cropX / 2, cropY / 2, (cropWidth + 1) / 2, (cropHeight + 1) / 2, out.dataV,
                out.strideUV, outChromaWidth, outChromaHeight);
        return out;
    }

    static void scalePlane(ByteBuffer src, int srcStride, int cropX, int cropY, int cropWidth, int cropHeight,
                           ByteBuffer dst, int dstStride, int dstWidth, int dstHeight) {
        for (int y = 0; y < dstHeight; y++) {
            int srcRow = (cropY + y * cropHeight / dstHeight) * srcStride;
            for (int x = 0; x < dstWidth; x++) {
                dst.put(y * dstStride + x, src.get(srcRow + cropX + x * cropWidth / dstWidth));
            }
        }
    }
}
