/*
 * Stand-in for the rectangle drawer of the renamed WebRTC layer (org.britevel). There is no GL
 * here, so nothing draws; it holds no GL objects and keeps working after release().
 */
package org.britevel;

public class GlRectDrawer {

    public void drawRgb(int textureId, float[] texMatrix, int frameWidth, int frameHeight, int viewportX,
                        int viewportY, int viewportWidth, int viewportHeight) {
    }

    public void release() {
    }
}
