package com.qiniu.droid.qcrash;

/**
 * Native side of crash capture. No native signal handler is installed by the Java layer, so a Java
 * crash finds nothing to prepare.
 */
public final class NativeCrashHandler {
    /**
     * One instance, created when the class loads. The private constructor allows no other.
     */
    private static final NativeCrashHandler instance = new NativeCrashHandler();

    private NativeCrashHandler() {
    }

    static NativeCrashHandler getInstance() {
        return instance;
    }

    void prepareForJavaCrash() {
    }
}
