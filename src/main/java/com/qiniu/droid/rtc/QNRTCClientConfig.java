/*
 * Holds the client mode and role, keeping RTC mode tied to BROADCASTER: the constructor overrides
 * the role in RTC mode, setMode resets the role, and setRole is refused in RTC mode.
 */
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.utils.RtcLogger;

/**
 * 配置客户端为 RTC 模式还是互动直播模式，互动直播模式下支持角色切换
 */
public class QNRTCClientConfig {
    private static final String TAG = "QNRTCClientConfig";

    private QNClientMode mMode;

    private QNClientRole mRole;


    public QNRTCClientConfig() {
        this(QNClientMode.RTC, QNClientRole.BROADCASTER);
    }

    /**
     * In RTC mode the passed role is ignored, e.g. (RTC, AUDIENCE) stores BROADCASTER.
     */
    public QNRTCClientConfig(QNClientMode mode, QNClientRole role) {
        mMode = mode;
        mRole = role;
        if (mode == QNClientMode.RTC) {
            mRole = QNClientRole.BROADCASTER;
        }
    }

    public QNClientMode getMode() {
        return mMode;
    }

    /**
     * Any mode other than RTC resets the role to AUDIENCE, so call setRole after setMode to pick
     * BROADCASTER.
     */
    public void setMode(QNClientMode mode) {
        mMode = mode;
        if (mode == QNClientMode.RTC) {
            mRole = QNClientRole.BROADCASTER;
        } else {
            mRole = QNClientRole.AUDIENCE;
        }
    }

    public QNClientRole getRole() {
        return mRole;
    }

    /**
     * 设置互动直播下客户端角色，RTC 模式下不生效
     */
    public void setRole(QNClientRole role) {
        // In RTC mode the call only logs an error and keeps BROADCASTER.
        if (mMode == QNClientMode.RTC) {
            RtcLogger.logError("setRole called with error client mode: " + mMode.name());
            return;
        }
        mRole = role;
    }
}
