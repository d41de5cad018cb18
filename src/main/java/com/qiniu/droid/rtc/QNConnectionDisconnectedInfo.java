/*
 * Records why a connection ended. It is passed with DISCONNECTED to onConnectionStateChanged and
 * is printed through toString.
 */
package com.qiniu.droid.rtc;

/**
 * Why a client reached DISCONNECTED; the error fields are set for ERROR.
 */
public class QNConnectionDisconnectedInfo {
    private final Reason mReason;
    private final int mErrorCode;
    /**
     * Has no getter, so the error message is visible only through toString.
     */
    private final String mErrorMessage;

    public QNConnectionDisconnectedInfo(Reason reason, int errorCode, String errorMessage) {
        mReason = reason;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public Reason getReason() {
        return mReason;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        // For example, reason LEAVE, code 0 and a null message give
        // QNConnectionDisconnectedInfo{reason=LEAVE, errorCode=0, errorMessage='null'}.
        return "QNConnectionDisconnectedInfo{" +
                "reason=" + mReason +
                ", errorCode=" + mErrorCode +
                ", errorMessage='" + mErrorMessage + '\'' +
                '}';
    }

    public enum Reason {
        LEAVE,
        KICKED_OUT,
        ROOM_CLOSED,
        ROOM_FULL,
        ERROR
    }
}
