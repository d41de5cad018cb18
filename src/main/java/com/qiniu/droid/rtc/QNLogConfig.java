/*
 * Holds log settings: directory, level, tag, and a maximum size that defaults to 3 × 1024 × 1024
 * bytes. The directory is chosen once in the constructor and can be overridden with setDir.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.os.Environment;

import com.qiniu.droid.rtc.utils.DeviceUtils;

public class QNLogConfig {
    private String mDir;
    private QNLogLevel mLogLevel;
    private String mTag;
    private long mMaxSizeInBytes = 3 * 1024 * 1024;

    public QNLogConfig(Context context, QNLogLevel logLevel) {
        // Uses the app's external files directory when external storage is mounted and that
        // directory is available, and the internal files directory otherwise. The context must be
        // non-null.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                && context.getExternalFilesDir(null) != null) {
            mDir = context.getExternalFilesDir(null).getPath();
        } else {
            mDir = context.getFilesDir().getAbsolutePath();
        }
        mLogLevel = logLevel;
        // The default tag comes from DeviceUtils.getSdkId, and the one-argument constructor uses
        // level INFO.
        mTag = DeviceUtils.getSdkId(context);
    }

    public QNLogConfig(Context context) {
        this(context, QNLogLevel.INFO);
    }

    public QNLogLevel getLogLevel() {
        return mLogLevel;
    }

    public void setLogLevel(QNLogLevel logLevel) {
        mLogLevel = logLevel;
    }

    public String getDir() {
        return mDir;
    }

    public void setDir(String dir) {
        this.mDir = dir;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public long getMaxSizeInBytes() {
        return mMaxSizeInBytes;
    }

    public void setMaxSizeInBytes(long maxSizeInBytes) {
        this.mMaxSizeInBytes = maxSizeInBytes;
    }
}
