/*
 * Stand-in for the texture buffer of the renamed WebRTC layer (org.britevel): a texture id, its
 * type and its transform matrix. Crop and scale only change the matrix and size, sharing the
 * texture; toI420 goes through the YuvConverter.
 */
package org.britevel;

import android.graphics.Matrix;
import android.os.Handler;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private Type type;
    private int id;
    private final Matrix transformMatrix;
    private final YuvConverter yuvConverter;

    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix,
                             Handler toI420Handler, YuvConverter yuvConverter, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.id = id;
        this.transformMatrix = transformMatrix;
        this.yuvConverter = yuvConverter;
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
    public int getTextureId() {
        return id;
    }

    @Override
    public void setTextureId(int textureId) {
        this.id = textureId;
    }

    @Override
    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public Matrix getTransformMatrix() {
        return transformMatrix;
    }

    /**
     * Converts on the caller's thread and ignores the handler given at construction; the WebRTC
     * buffer runs this conversion on that handler instead.
     */
    @Override
    public VideoFrame.I420Buffer toI420() {
        return yuvConverter.convert(this);
    }

    /**
     * Does nothing here; the WebRTC buffer counts references and runs its release callback when
     * the last reference is released.
     */
    @Override
    public void release() {
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth,
                                          int scaleHeight) {
        Matrix cropMatrix = new Matrix(transformMatrix);
        cropMatrix.preTranslate(cropX / (float) width, cropY / (float) height);
        cropMatrix.preScale(cropWidth / (float) width, cropHeight / (float) height);
        return new TextureBufferImpl(scaleWidth, scaleHeight, type, id, cropMatrix, null, yuvConverter, null);
    }
}
