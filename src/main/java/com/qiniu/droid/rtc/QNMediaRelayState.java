/*
 * Relay result states; fromNativeIndex maps a native index to the constant at that position in
 * declaration order, so reordering constants changes the mapping, and 0xFF or any index past the
 * end yields UNKNOWN.
 */
package com.qiniu.droid.rtc;

public enum QNMediaRelayState {
    SUCCESS,
    STOPPED,
    INVALID_TOKEN,    // 房间 token 无效
    NO_ROOM,          // 对端房间不存在
    ROOM_CLOSED,      // 对端房间被关闭
    PLAYER_EXISTED,
    UNKNOWN;          // 未知状态

    static QNMediaRelayState fromNativeIndex(int index) {
        if (index != 0xFF && index < values().length) {
            return values()[index];
        } else {
            return UNKNOWN;
        }
    }
}
