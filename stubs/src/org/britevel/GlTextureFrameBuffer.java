/*
 * Stand-in for the texture-backed framebuffer of the renamed WebRTC layer (org.britevel). Nothing
 * draws here: the texture and framebuffer names are made at the first setSize and dropped by
 * release(), after which setSize makes new ones.
 */
package org.britevel;

import android.opengl.GLES20;

import java.util.concurrent.atomic.AtomicInteger;

public class GlTextureFrameBuffer {
    private static final AtomicInteger lastFrameBufferId = new AtomicInteger();

    private int textureId;
    private int frameBufferId;

    public GlTextureFrameBuffer(int pixelFormat) {
    }

    /**
     * No size check; WebRTC rejects a non-positive width or height.
     */
    public void setSize(int width, int height) {
        if (textureId == 0) {
            textureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
            frameBufferId = lastFrameBufferId.incrementAndGet();
        }
    }

    public int getTextureId() {
        return textureId;
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public void release() {
        textureId = 0;
        frameBufferId = 0;
    }
}
