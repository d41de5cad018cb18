package com.qiniu.droid.qcrash;

/**
 * Report keys; the constant name is the JSON key and every value is a string.
 */
public enum ReportField {
    /**
     * REPORT_ID is a random UUID and CRASH_TIME is epoch milliseconds, both as text.
     */
    REPORT_ID,
    CRASH_TIME,
    SDK_PACKAGE,
    SDK_VERSION,
    APP_PACKAGE,
    THREAD_NAME,
    EXCEPTION,
    STACK_TRACE,
    DEVICE_MODEL,
    OS_VERSION
}
