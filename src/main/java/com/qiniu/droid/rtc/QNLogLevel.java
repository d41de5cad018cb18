package com.qiniu.droid.rtc;

/**
 * SDK log level. The constants keep the order and length of org.britevel.Logging.Severity, because
 * RtcCoreManager maps a level to its severity by ordinal.
 */
public enum QNLogLevel {
    VERBOSE,
    INFO,
    WARNING,
    ERROR,
    /**
     * NONE must stay last to line up with the last severity when mapped by ordinal.
     */
    NONE
}
