/*
 * Writes SDK log lines under the tag QCrash at error, warn or info level. A message below logLevel
 * is dropped, and a non-empty method name is prefixed with a colon.
 */
package com.qiniu.droid.qcrash;

import android.text.TextUtils;
import android.util.Log;

/**
 * SDK内日志输出
 */

public class CrashLogger {
    /**
     * With the INFO default, all three methods print; at Log.ERROR only logError would.
     */
    private static int logLevel = Log.INFO;

    public static void logError(String method, String msg) {
        if (logLevel > Log.ERROR) {
            return;
        }
        Log.e("QCrash", format(method) + msg);
    }

    public static void logInfo(String method, String msg) {
        if (logLevel > Log.INFO) {
            return;
        }
        Log.i("QCrash", format(method) + msg);
    }

    public static void logWarn(String method, String msg) {
        if (logLevel > Log.WARN) {
            return;
        }
        Log.w("QCrash", format(method) + msg);
    }

    private static String format(String method) {
        // A null or empty method gives no prefix.
        return TextUtils.isEmpty(method) ? "" : method + " : ";
    }
}
