/*
 * Network quality grades: INVALID, then EXCELLENT down to POOR.
 */
package com.qiniu.droid.rtc;

public enum QNNetworkGrade {
    INVALID,
    EXCELLENT,
    GOOD,
    FAIR,
    POOR
}
