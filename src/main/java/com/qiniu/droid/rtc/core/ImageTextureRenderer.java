package com.qiniu.droid.rtc.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.qiniu.droid.rtc.model.QNVideoWaterMark;

import org.britevel.GlRectDrawer;
import org.britevel.GlUtil;
import org.britevel.RendererCommon;

/**
 * Draws the watermark over each frame of the camera pipeline. The watermark is set on the app
 * thread; its bitmap is loaded into a texture on the GL thread at the next update. The GL objects
 * are freed when capture stops (MediaSettings.onCapturerStoppedInCapturerThread).
 */
public final class ImageTextureRenderer {
    public volatile QNVideoWaterMark waterMark;
    public volatile boolean waterMarkChanged;
    public GlRectDrawer drawer;
    public int textureId;
    public Bitmap bitmap;

    private int canvasWidth;
    private int canvasHeight;

    public boolean isEnabled() {
        return waterMark != null;
    }

    /**
     * Runs with the frame's framebuffer bound. The watermark is placed in the upright (rotated)
     * picture: its relative size bounds it within that share of the picture, and x, y place it in
     * the space left over. The rectangle is then taken back through the rotation and the frame's
     * transform into the framebuffer, and drawn blended with the watermark's alpha.
     */
    public void update(int rotatedWidth, int rotatedHeight, int rotation, Matrix transform) {
        // The volatile field is read once, so this frame uses one watermark even if the app sets
        // another meanwhile.
        QNVideoWaterMark mark = waterMark;
        if (mark == null) {
            return;
        }
        // The bitmap is sized from the picture, so a new frame size also forces a rebuild. Later
        // frames of the same size reuse the texture.
        if (waterMarkChanged || bitmap == null || canvasWidth != rotatedWidth || canvasHeight != rotatedHeight) {
            waterMarkChanged = false;
            canvasWidth = rotatedWidth;
            canvasHeight = rotatedHeight;
            // The old bitmap is recycled before the new one is made, so only one is held at a
            // time.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            float relativeSize = mark.getRelativeSize();
            // Example: relativeSize 0.2 on a 720x1280 picture bounds the bitmap to 144x256. A
            // value of 0 or less bounds it by the whole picture.
            bitmap = relativeSize > 0 ? mark.getWatermarkBitmap((int) (rotatedWidth * relativeSize),
                    (int) (rotatedHeight * relativeSize)) : mark.getWatermarkBitmap(rotatedWidth, rotatedHeight);
            // Nothing is drawn. Because bitmap stays null, the next frame tries to load it again.
            if (bitmap == null) {
                return;
            }
            // An id of 0 means no texture exists yet. The texture is created once and then reused
            // for each new bitmap.
            if (textureId == 0) {
                textureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        if (drawer == null) {
            drawer = new GlRectDrawer();
        }

        // Rectangle in the upright picture, as fractions of it.
        float w = (float) bitmap.getWidth() / rotatedWidth;
        float h = (float) bitmap.getHeight() / rotatedHeight;
        // x and y in 0..1 spread the mark over the space left. Example: a width share of 0.2 with
        // x 0.5 gives left 0.4, which centres it; x 1 gives left 0.8, which puts it flush right.
        float left = mark.getX() * (1 - w);
        float top = mark.getY() * (1 - h);
        // The same rectangle in the buffer, which is shown turned clockwise by rotation.
        RectF rect;
        // Any rotation other than 90, 180 or 270 is drawn as if it were 0.
        switch (rotation) {
            case 90:
                rect = new RectF(top, 1 - left - w, top + h, 1 - left);
                break;
            case 180:
                rect = new RectF(1 - left - w, 1 - top - h, 1 - left, 1 - top);
                break;
            case 270:
                rect = new RectF(1 - top - h, left, 1 - top, left + w);
                break;
            default:
                rect = new RectF(left, top, left + w, top + h);
                break;
        }
        // transform maps the rectangle in the same 0..1 fractions of the buffer.
        transform.mapRect(rect);
        // For 90 and 270 the upright size is swapped back. Example: 720x1280 upright at 90 gives a
        // 1280x720 buffer.
        int frameWidth = rotation % 180 == 0 ? rotatedWidth : rotatedHeight;
        int frameHeight = rotation % 180 == 0 ? rotatedHeight : rotatedWidth;

        // Texture coordinates: turn the image against the rotation and flip its rows, as GL counts
        // them from the bottom.
        Matrix texMatrix = new Matrix();
        // The pre-operations apply last-written first: centre on the origin, rotate, flip the
        // rows, then move back.
        texMatrix.preTranslate(0.5f, 0.5f);
        texMatrix.preScale(1.0f, -1.0f);
        texMatrix.preRotate(-rotation);
        texMatrix.preTranslate(-0.5f, -0.5f);

        GLES20.glEnable(GLES20.GL_BLEND);
        // alpha is 0..255 and becomes the constant blend weight. Example: 128 mixes the mark at
        // about half strength over the frame.
        GLES20.glBlendColor(0, 0, 0, mark.getAlpha() / 255.0f);
        GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
        // The viewport's y counts from the bottom in GL, so the rectangle's bottom edge gives the
        // y offset.
        drawer.drawRgb(textureId, RendererCommon.convertMatrixFromAndroidGraphicsMatrix(texMatrix), frameWidth,
                frameHeight, (int) (rect.left * frameWidth), (int) ((1 - rect.bottom) * frameHeight),
                (int) (rect.width() * frameWidth), (int) (rect.height() * frameHeight));
        // Blending is turned off again so that later draws on this context are not blended.
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
