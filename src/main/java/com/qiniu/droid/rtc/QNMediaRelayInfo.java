/*
 * An immutable pair of a room name and the token used to authenticate a relay task; neither value
 * is checked for null.
 */
package com.qiniu.droid.rtc;

public class QNMediaRelayInfo {
    private final String mRoomName;
    private final String mRelayToken;

    /**
     * @param roomName   房间名称
     * @param relayToken 用于转发任务鉴权的 Token
     */
    public QNMediaRelayInfo(String roomName, String relayToken) {
        mRoomName = roomName;
        mRelayToken = relayToken;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public String getRelayToken() {
        return mRelayToken;
    }
}
