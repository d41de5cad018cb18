/*
 * Role of a client in a room: BROADCASTER or AUDIENCE.
 */
package com.qiniu.droid.rtc;

public enum QNClientRole {
    BROADCASTER,
    AUDIENCE
}
