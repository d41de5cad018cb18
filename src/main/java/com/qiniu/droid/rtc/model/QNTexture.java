package com.qiniu.droid.rtc.model;

import android.os.Handler;

/**
 * Plain holder for a texture id, its type, its transform matrix and the handler of the thread that
 * owns it.
 */
public class QNTexture {
    /**
     * 纹理类型
     */
    public enum TextureType {
        OES, RGB
    }

    public int id;
    public TextureType type;
    public float[] transformMatrix;
    public Handler handler;

    /**
     * 构造内部纹理实例
     *
     * @param id 纹理id
     * @param type 纹理类型
     * @param transformMatrix 纹理变换矩阵
     * @param handler 纹理所用的 handler
     *
     * @return 纹理实例
     */
    public static QNTexture create(int id, TextureType type, float[] transformMatrix, Handler handler) {
        QNTexture texture = new QNTexture();
        texture.id = id;
        texture.type = type;
        // The matrix array is stored as given, so later changes by the caller are visible here.
        texture.transformMatrix = transformMatrix;
        texture.handler = handler;
        return texture;
    }
}
