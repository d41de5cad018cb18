/*
 * Three quality tiers of a video stream, declared from LOW to HIGH.
 */
package com.qiniu.droid.rtc;

public enum QNTrackProfile {
    LOW,
    MEDIUM,
    HIGH
}
