/*
 * Stand-in for the state holder of the native beauty library, which cannot be had. Only made when
 * the library is loaded, which it never is here.
 */
package com.qiniu.droid.beauty;

public class BeautyProcessor {
    public boolean enabled;
    public long surfaceHandle = -1;
    public int outputTextureId;

    public void release() {
        enabled = false;
    }
}
