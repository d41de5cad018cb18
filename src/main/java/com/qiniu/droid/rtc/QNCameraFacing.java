/*
 * Which camera a track opens; camera track configs default to FRONT.
 */
package com.qiniu.droid.rtc;

public enum QNCameraFacing {
    FRONT,
    BACK
}
