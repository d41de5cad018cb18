/*
 * Stand-in for the libyuv helpers of the renamed WebRTC layer (org.britevel), done in Java.
 */
package org.britevel;

import java.nio.ByteBuffer;

public class YuvHelper {

    /**
     * Copies the three planes, turned clockwise by rotationMode degrees, into dst one after the
     * other (Y, then U, then V) with no padding.
     */
    public static void I420Rotate(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU, ByteBuffer srcV,
                                  int srcStrideV, ByteBuffer dst, int srcWidth, int srcHeight, int rotationMode) {
        int chromaWidth = (srcWidth + 1) / 2;
        int chromaHeight = (srcHeight + 1) / 2;
        int offset = rotatePlane(srcY, srcStrideY, dst, 0, srcWidth, srcHeight, rotationMode);
        offset = rotatePlane(srcU, srcStrideU, dst, offset, chromaWidth, chromaHeight, rotationMode);
        rotatePlane(srcV, srcStrideV, dst, offset, chromaWidth, chromaHeight, rotationMode);
    }

    private static int rotatePlane(ByteBuffer src, int srcStride, ByteBuffer dst, int offset, int width, int height,
                                   int rotation) {
        int dstWidth = rotation % 180 == 0 ? width : height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int dx = x;
                int dy = y;
                if (rotation == 90) {
                    dx = height - 1 - y;
                    dy = x;
                } else if (rotation == 180) {
                    dx = width - 1 - x;
                    dy = height - 1 - y;
                } else if (rotation == 270) {
                    dx = y;
                    dy = width - 1 - x;
                }
                dst.put(offset + dy * dstWidth + dx, src.get(src.position() + y * srcStride + x));
            }
        }
        return offset + width * height;
    }
}
