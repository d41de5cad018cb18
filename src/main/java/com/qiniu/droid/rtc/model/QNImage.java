/*
 * Holds one image source, either a bitmap, an Android resource id or a file path, plus an optional
 * pixel size, and turns it into a Bitmap on demand. Each setter stores its source and clears the
 * other two, so the last one set wins. getImageBitmap scales or decodes that source through
 * DeviceUtils to the stored size where it is set, and otherwise to the canvas size passed in.
 */
package com.qiniu.droid.rtc.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.qiniu.droid.rtc.utils.DeviceUtils;

public class QNImage {
    private static final String TAG = "QNImage";

    protected Context mContext;

    /**
     * 保存资源标识符
     */
    protected int mResourceId = -1;

    /**
     * 保存资源路径
     */
    protected String mResourcePath = null;

    /**
     * 保存图片数据
     */
    protected Bitmap mResourceBitmap;

    /**
     * 图片宽度，单位像素
     */
    protected int mImageWidth = 0;

    /**
     * 图片高度，单位像素
     */
    protected int mImageHeight = 0;

    /**
     * 构造 QNImage 实例。
     *
     * @param context 上下文对象
     */
    public QNImage(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Illegal context.");
        }
        // Only the application context is kept, not the context object passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * 设置图片资源路径。
     *
     * @param path 图片资源路径
     */
    public QNImage setResourcePath(String path) {
        if (path == null) {
            throw new IllegalArgumentException("Illegal resource path.");
        }
        mResourcePath = path;
        mResourceId = -1;
        mResourceBitmap = null;
        return this;
    }

    /**
     * 获取图片资源路径。
     *
     * @return 图片资源路径
     */
    public String getResourcePath() {
        return mResourcePath;
    }

    /**
     * 设置图片资源 id。
     *
     * @param id 图片资源 id
     */
    public QNImage setResourceID(int id) {
        // Negative ids are rejected so that -1 stays free as the marker for no resource id.
        if (id < 0) {
            throw new IllegalArgumentException("Illegal resource id.");
        }
        mResourceId = id;
        mResourcePath = null;
        mResourceBitmap = null;
        return this;
    }

    /**
     * 获取图片资源 id。
     *
     * @return 图片资源 id
     */
    public int getResourceId() {
        return mResourceId;
    }

    /**
     * 设置图片资源 bitmap。
     *
     * @param bitmap 图片资源 bitmap
     */
    public QNImage setResourceBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("Illegal resource bitmap");
        }
        mResourceBitmap = bitmap;
        mResourceId = -1;
        mResourcePath = null;
        return this;
    }

    /**
     * 获取图片资源 bitmap。
     *
     * @return 图片资源 bitmap
     */
    public Bitmap getResourceBitmap() {
        return mResourceBitmap;
    }

    /**
     * 获取图片资源。
     *
     * @param viewWidth  视频画布宽度
     * @param viewHeight 视频画布高
     * @return 图片资源 bitmap
     */
    public Bitmap getImageBitmap(int viewWidth, int viewHeight) {
        // Width and height fall back separately: after setSize(640, 0) with a 1280x720 canvas, the
        // target is 640x720.
        viewWidth = mImageWidth > 0 ? mImageWidth : viewWidth;
        viewHeight = mImageHeight > 0 ? mImageHeight : viewHeight;
        // The bitmap is checked before the id and the path; through the setters, only one of them
        // is set at a time.
        if (mResourceBitmap != null) {
            return DeviceUtils.scaleBitmap(mResourceBitmap, viewWidth, viewHeight);
        } else if (mResourceId != -1) {
            return DeviceUtils.decodeSampledResource(mContext.getResources(), mResourceId, viewWidth, viewHeight);
        } else if (mResourcePath != null) {
            return DeviceUtils.decodeSampledFile(mResourcePath, viewWidth, viewHeight);
        } else {
            // Reached when no source has been set yet.
            return null;
        }
    }

    public boolean isValidate() {
        boolean valid = false;
        // Only checks that a source was set; it does not try to decode it.
        if (null != mResourceBitmap || null != mResourcePath || -1 != mResourceId) {
            valid = true;
        }
        return valid;
    }

    /**
     * 设置图片大小。
     * @param width 图片宽，单位像素
     * @param height 图片高，单位像素
     * @return {@code QNImage} 对象本身
     */
    public QNImage setSize(int width, int height) {
        // The values are not checked; a zero or negative side makes getImageBitmap use the canvas
        // size for that side.
        mImageWidth = width;
        mImageHeight = height;
        return this;
    }

    /**
     * 获取图片宽度。
     *
     * @return 图片宽度
     */
    public int getWidth() {
        return mImageWidth;
    }

    /**
     * 获取图片高度。
     *
     * @return 图片高度
     */
    public int getHeight() {
        return mImageHeight;
    }
}
