package com.qiniu.droid.rtc.utils;

/**
 * Process-wide holder of the directory the native libraries are loaded from (null = by name).
 */
public class NativeLibraryConfig {

    public String customLibraryDir;

    public static class Holder {
        /**
         * Created by class initialization the first time Holder is used, once per process.
         */
        public static final NativeLibraryConfig INSTANCE = new NativeLibraryConfig();
    }
}
