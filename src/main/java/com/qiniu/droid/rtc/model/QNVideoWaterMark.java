/*
 * Extends the image source with watermark settings: a relative size, a relative position and an
 * alpha. Each setting is range-checked on set and returned by a getter, and toString also reports
 * the position and alpha as JSON. getWatermarkBitmap produces the bitmap. fitToCanvas finds the
 * source's pixel size from setSize, from the bitmap, or from a bounds-only decode of the resource
 * or file, and shrinks it to fit the canvas while keeping its aspect ratio. The chosen source is
 * then scaled or decoded to that size.
 */
package com.qiniu.droid.rtc.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.qiniu.droid.rtc.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QNVideoWaterMark extends QNImage {
    private static final String TAG = "QNVideoWaterMark";
    /**
     * 水印大小枚举类型
     */
    public enum SIZE {
        /**
         * Each constant is a fraction inside (0, 1], so setRelativeSize(SIZE) always passes the
         * float range check.
         */
        LARGE(0.4f), MEDIUM(0.3f), SMALL(0.2f);

        public final float getValue() {
            return mValue;
        }

        private SIZE(float value) {
            mValue = value;
        }

        private float mValue;
    }

    /**
     * 255 is fully opaque in the [0, 255] alpha range.
     */
    private int mAlpha = 255;

    /**
     * 0.0 lies outside the accepted range (0, 1], so this value means no size was ever set.
     */
    private float mRelativeSize = 0.0f;

    private float mWaterMarkX = 0.0f;

    private float mWaterMarkY = 0.0f;

    /**
     * 构造 QNVideoWaterMark 实例。
     *
     * @param context 上下文对象
     */
    public QNVideoWaterMark(Context context) {
        super(context);
    }

    /**
     * 设置水印大小。
     *
     * @param size 水印大小
     */
    public QNVideoWaterMark setRelativeSize(SIZE size) {
        this.setRelativeSize(size.getValue());
        return this;
    }

    /**
     * 设置水印相对大小。
     *
     * @param size 水印大小，取值范围 (0.0f-1.0f]
     */
    public QNVideoWaterMark setRelativeSize(float size) {
        if (size <= 0.0f || size > 1.0f) {
            throw new IllegalArgumentException("size values MUST be (0.0f-1.0f]");
        }
        mRelativeSize = size;
        return this;
    }

    /**
     * 设置水印资源路径。
     *
     * @param path 水印资源路径
     */
    @Override
    public QNVideoWaterMark setResourcePath(String path) {
        // Same rules as the QNImage setter; overriding only narrows the return type so that
        // chained calls can go on to the watermark setters.
        if (path == null) {
            throw new IllegalArgumentException("Illegal resource path.");
        }
        mResourcePath = path;
        mResourceId = -1;
        mResourceBitmap = null;
        return this;
    }

    /**
     * 设置水印资源 id。
     *
     * @param id 水印资源 id
     */
    @Override
    public QNVideoWaterMark setResourceID(int id) {
        if (id < 0) {
            throw new IllegalArgumentException("Illegal resource id.");
        }
        mResourceId = id;
        mResourcePath = null;
        mResourceBitmap = null;
        return this;
    }

    /**
     * 设置水印资源 bitmap。
     *
     * @param bitmap 水印资源 bitmap
     */
    @Override
    public QNVideoWaterMark setResourceBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("Illegal resource bitmap");
        }
        mResourceBitmap = bitmap;
        mResourceId = -1;
        mResourcePath = null;
        return this;
    }

    /**
     * 设置水印的相对位置。
     *
     * @param x X轴坐标百分比位置，取值范围 [0.0f-1.0f]
     * @param y Y轴坐标百分比位置，取值范围 [0.0f-1.0f]
     */
    public QNVideoWaterMark setRelativePosition(float x, float y) {
        // A single bad coordinate throws before either field is written, so the previous position
        // stays intact.
        if (x < 0.0f || x > 1.0f || y < 0.0f || y > 1.0f) {
            throw new IllegalArgumentException("position values MUST be [0.0f-1.0f]");
        }
        mWaterMarkX = x;
        mWaterMarkY = y;
        return this;
    }

    /**
     * 设置水印透明度。
     *
     * @param alpha 水印透明度，取值范围 [0...255] 之间
     */
    public QNVideoWaterMark setAlpha(int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha value should be [0...255]:" + alpha);
        }
        mAlpha = alpha;
        return this;
    }

    /**
     * 获取水印透明度。
     *
     * @return 水印透明度
     */
    public int getAlpha() {
        return mAlpha;
    }

    /**
     * 获取 X 轴坐标百分比位置。
     *
     * @return X 轴坐标百分比位置
     */
    public float getX() {
        return mWaterMarkX;
    }

    /**
     * 获取 Y 轴坐标百分比位置。
     *
     * @return Y 轴坐标百分比位置
     */
    public float getY() {
        return mWaterMarkY;
    }

    /**
     * 获取水印大小。
     *
     * @return 相对大小百分比，取值范围 (0.0f-1.0f]
     */
    public float getRelativeSize() {
        return mRelativeSize;
    }

    /**
     * 获取水印资源。
     *
     * @param outputWidth  视频画布宽
     * @param outputHeight 视频画布高
     * @return 水印资源 bitmap
     */
    public Bitmap getWatermarkBitmap(int outputWidth, int outputHeight) {
        // The size is chosen again on each call, from the current source and canvas; the size
        // set through setSize is left as it is.
        Point size = fitToCanvas(outputWidth, outputHeight);
        // Same precedence as getImageBitmap, but the target is the fitted size rather than the
        // canvas size.
        if (mResourceBitmap != null) {
            return DeviceUtils.scaleBitmap(mResourceBitmap, size.x, size.y);
        } else if (mResourceId != -1) {
            return DeviceUtils.decodeSampledResource(mContext.getResources(), mResourceId, size.x, size.y);
        } else if (mResourcePath != null) {
            return DeviceUtils.decodeSampledFile(mResourcePath, size.x, size.y);
        } else {
            // No source is set; fitToCanvas has then returned 0x0 as well.
            return null;
        }
    }

    private Point fitToCanvas(int outputWidth, int outputHeight) {
        int inputWidth = 0;
        int inputHeight = 0;
        // Unlike getImageBitmap, setSize counts here only when both sides are positive; otherwise
        // the source's own size is used.
        if (mImageWidth > 0 && mImageHeight > 0) {
            inputWidth = mImageWidth;
            inputHeight = mImageHeight;
        } else if (mResourceBitmap != null) {
            inputWidth = mResourceBitmap.getWidth();
            inputHeight = mResourceBitmap.getHeight();
        } else if (mResourceId != -1) {
            Resources res = mContext.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without decoding pixels, so reading
            // the size allocates no bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, mResourceId, options);
            inputWidth = options.outWidth;
            inputHeight = options.outHeight;
        } else if (mResourcePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mResourcePath, options);
            inputWidth = options.outWidth;
            inputHeight = options.outHeight;
        }

        // 超出画布时按比例缩小到画布范围内
        if (inputWidth > outputWidth || inputHeight > outputHeight) {
            // The side with the larger ratio to the canvas is clamped to the canvas, and the other
            // side is scaled with integer division. For 1920x1080 into 1280x720 the ratios are 1.5
            // and 1.5, so the height becomes 1280*1080/1920 = 720 and the width 1280. For 800x1200
            // into 1280x720 the else branch gives a width of 720*800/1200 = 480 and a height of
            // 720.
            if ((float) inputWidth / outputWidth >= (float) inputHeight / outputHeight) {
                inputHeight = outputWidth * inputHeight / inputWidth;
                inputWidth = outputWidth;
            } else {
                inputWidth = outputHeight * inputWidth / inputHeight;
                inputHeight = outputHeight;
            }
        }
        // An image already within the canvas keeps its own size and is never enlarged.
        return new Point(inputWidth, inputHeight);
    }

    @Override
    public String toString() {

        JSONObject json = new JSONObject();
        try {
            json.put("PositionX", mWaterMarkX);
            json.put("PositionY", mWaterMarkY);
            // Only the position and alpha are written; the size and the source are left out of the
            // JSON.
            json.put("Alpha", mAlpha);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException, the exception's text is returned instead of JSON.
            return e.toString();
        }
    }
}
