package com.qiniu.droid.rtc;

/**
 * 摄像头朝向
 */
public enum QNCameraFacing {
    FRONT,
    BACK
}
