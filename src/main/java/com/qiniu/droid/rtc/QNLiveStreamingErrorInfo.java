/*
 * Carries the phase (start, stop or update), the numeric code and the message of a live-streaming
 * error.
 */
package com.qiniu.droid.rtc;

public class QNLiveStreamingErrorInfo {
    public Type type;
    public int code;
    public String message;

    public QNLiveStreamingErrorInfo(Type type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "QNLiveStreamingErrorInfo{" +
                "type=" + type.name() +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

    public enum Type {
        START,
        STOP,
        UPDATE;

        /**
         * Maps a native index by declaration order: 0 is START, 1 is STOP, 2 is UPDATE. Any other
         * index throws ArrayIndexOutOfBoundsException.
         */
        static Type fromNativeIndex(int nativeIndex) {
            return Type.values()[nativeIndex];
        }
    }
}
