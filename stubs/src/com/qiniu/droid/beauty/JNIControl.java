/*
 * Stand-in for the JNI entry points of the native beauty library, which cannot be had. The library
 * is never loaded here, so each call fails as an unlinked native method would.
 */
package com.qiniu.droid.beauty;

import android.content.Context;

public class JNIControl {

    private static UnsatisfiedLinkError notLoaded() {
        return new UnsatisfiedLinkError("beauty library not loaded");
    }

    public static void setGLES(int version) {
        throw notLoaded();
    }

    public static void onSurfaceCreated(Context context, int textureId) {
        throw notLoaded();
    }

    public static void onSurfaceChanged(int width, int height) {
        throw notLoaded();
    }

    public static void setIsPortraitDisplay(boolean portrait) {
        throw notLoaded();
    }

    public static void setWhiten(float level) {
        throw notLoaded();
    }

    public static void setRedden(float level) {
        throw notLoaded();
    }

    public static void setBeautify(float level) {
        throw notLoaded();
    }

    public static int getOutputTexture() {
        throw notLoaded();
    }

    public static void setCurrentDirection(int direction) {
        throw notLoaded();
    }

    public static void setSurfaceTextureID(int textureId) {
        throw notLoaded();
    }

    public static void processThrough(long handle, int inWidth, int inHeight, int outWidth, int outHeight,
                                      int outTextureId) {
        throw notLoaded();
    }
}
