/*
 * Stand-in for the video frame of the renamed WebRTC layer (org.britevel): a buffer with its
 * rotation and timestamp. Frames marked for callback carry a camera preview NV21 buffer that is
 * meant for the frame listener only.
 */
package org.britevel;

import android.graphics.Matrix;

import java.nio.ByteBuffer;

public class VideoFrame {

    /**
     * Pixel data on the Java heap: release() frees nothing and runs no release callback.
     */
    public interface Buffer {
        int getWidth();

        int getHeight();

        /**
         * Returns a new I420 buffer (or this one) that the caller releases.
         */
        I420Buffer toI420();

        void release();

        /**
         * Returns a new buffer holding the crop scaled to the given size; the caller releases it.
         */
        Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight);
    }

    public interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        int getStrideY();

        int getStrideU();

        int getStrideV();
    }

    public interface TextureBuffer extends Buffer {
        enum Type {
            OES,
            RGB
        }

        int getTextureId();

        /**
         * The buffer's own matrix; changes to it change the buffer.
         */
        Matrix getTransformMatrix();

        void setTextureId(int textureId);

        void setType(Type type);
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;
    private final boolean forCallback;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this(buffer, rotation, timestampNs, false);
    }

    /**
     * This stub accepts a null buffer and any rotation; WebRTC throws IllegalArgumentException for
     * either, or a non-multiple of 90.
     */
    public VideoFrame(Buffer buffer, int rotation, long timestampNs, boolean forCallback) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
        this.forCallback = forCallback;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
    }

    public boolean isForCallback() {
        return forCallback;
    }

    public void release() {
        buffer.release();
    }
}
