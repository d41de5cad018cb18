/*
 * Mode a client runs in: RTC or LIVE.
 */
package com.qiniu.droid.rtc;

public enum QNClientMode {
    RTC,
    LIVE
}
