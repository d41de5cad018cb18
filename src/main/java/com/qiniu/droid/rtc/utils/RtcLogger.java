/*
 * Forwards four log levels to Logging under a fixed tag. Each message is prefixed with the file,
 * method and line of whoever called the log method.
 */
package com.qiniu.droid.rtc.utils;

import org.britevel.Logging;

public final class RtcLogger {
    public static void logInfo(String msg) {
        Logging.i("QRTCDroid",  getCallerTag() + " " + msg);
    }

    public static void logDebug(String msg) {
        Logging.d("QRTCDroid",  getCallerTag() + " " + msg);
    }

    public static void logWarning(String msg) {
        Logging.w("QRTCDroid",  getCallerTag() + " " + msg);
    }

    public static void logError(String msg) {
        Logging.e("QRTCDroid", getCallerTag() + " " + msg);
    }

    private static String getCallerTag() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        String tag = "PREFIX";
        // Index 4 is taken as the caller of the log method, past the frames of getStackTrace,
        // getCallerTag and the logX method itself. A stack shorter than five frames keeps the
        // "PREFIX" placeholder.
        if (elements.length > 4) {
            tag = "[" + elements[4].getFileName() + " " + elements[4].getMethodName()+ ":" + elements[4].getLineNumber() + "]";
        }

        return tag;
    }
}
