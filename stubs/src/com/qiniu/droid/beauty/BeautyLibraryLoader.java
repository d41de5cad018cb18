/*
 * Stand-in for the loader of the native beauty library, which cannot be had: it is never loaded.
 */
package com.qiniu.droid.beauty;

public class BeautyLibraryLoader {
    public static boolean loaded = false;
}
