package com.qiniu.droid.rtc.utils;

import android.opengl.GLES20;

/**
 * Checks a GL image upload.
 */
public final class ImageUploadSupport {

    private ImageUploadSupport() {
    }

    /**
     * Returns false, and logs the operation with the error code, when a GL error is pending.
     */
    public static boolean uploadImage(String op) {
        // glGetError returns and clears one recorded error flag per call, so only that one code is
        // logged.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            RtcLogger.logError(op + ": glError " + error);
            return false;
        }
        return true;
    }
}
