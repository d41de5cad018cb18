/*
 * Stand-in for the logging class of the renamed WebRTC layer (org.britevel), whose native logger
 * cannot be had. Lines at or above the debug-output severity go to android.util.Log; a sink set
 * with setLogSink receives the lines at or above its own severity (the file log hooks in here).
 */
package org.britevel;

import android.util.Log;

public class Logging {

    /**
     * Same order and length as com.qiniu.droid.rtc.QNLogLevel, which is mapped onto it by ordinal.
     */
    public enum Severity {
        LS_VERBOSE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR,
        LS_NONE
    }

    /**
     * Receives each line that passes the sink's severity; priority is one of "D", "I", "W", "E".
     */
    public interface LogSink {
        void onLogMessage(String priority, String tag, String message);
    }

    private static volatile Severity debugOutputSeverity = Severity.LS_INFO;
    private static volatile LogSink sink;
    private static volatile Severity sinkSeverity = Severity.LS_NONE;

    static void enableLogToDebugOutput(Severity severity) {
        debugOutputSeverity = severity;
    }

    /**
     * A null sink or LS_NONE stops handing lines on.
     */
    public static void setLogSink(LogSink logSink, Severity severity) {
        sink = logSink;
        sinkSeverity = severity;
    }

    public static void d(String tag, String message) {
        log(Severity.LS_VERBOSE, "D", tag, message);
    }

    public static void i(String tag, String message) {
        log(Severity.LS_INFO, "I", tag, message);
    }

    public static void w(String tag, String message) {
        log(Severity.LS_WARNING, "W", tag, message);
    }

    public static void e(String tag, String message) {
        log(Severity.LS_ERROR, "E", tag, message);
    }

    private static void log(Severity severity, String priority, String tag, String message) {
        if (passes(severity, debugOutputSeverity)) {
            Log.println(toAndroidPriority(priority), tag, message);
        }
        LogSink logSink = sink;
        if (logSink != null && passes(severity, sinkSeverity)) {
            logSink.onLogMessage(priority, tag, message);
        }
    }

    private static boolean passes(Severity severity, Severity threshold) {
        return threshold != Severity.LS_NONE && severity.ordinal() >= threshold.ordinal();
    }

    private static int toAndroidPriority(String priority) {
        switch (priority) {
            case "D":
                return Log.DEBUG;
            case "I":
                return Log.INFO;
            case "W":
                return Log.WARN;
            default:
                return Log.ERROR;
        }
    }
}
