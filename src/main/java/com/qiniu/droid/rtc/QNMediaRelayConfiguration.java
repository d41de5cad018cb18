/*
 * Groups one required source room with a list of destination rooms for media relay; each room
 * carries its name and relay token.
 */
package com.qiniu.droid.rtc;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发配置选项
 * <p>
 * 包括源房间信息和目标房间信息列表。
 */
public class QNMediaRelayConfiguration {

    /**
     * 源房间信息，包括房间名和转发鉴权时使用的 Token
     */
    private QNMediaRelayInfo mSourceInfo;

    /**
     * 目标房间信息，包括房间名和转发鉴权时使用的 Token
     */
    private final List<QNMediaRelayInfo> mDestinationInfoList;

    /**
     * A null source throws RuntimeException here; setSrcRoomInfo does not repeat this check.
     */
    public QNMediaRelayConfiguration(QNMediaRelayInfo srcRoomInfo) {
        if (srcRoomInfo == null) {
            throw new RuntimeException("SourceInfo must not be null !!!");
        }

        mSourceInfo = srcRoomInfo;
        mDestinationInfoList = new ArrayList<>();
    }

    public QNMediaRelayInfo getSrcRoomInfo() {
        return mSourceInfo;
    }

    public void setSrcRoomInfo(QNMediaRelayInfo srcRoomInfo) {
        mSourceInfo = srcRoomInfo;
    }

    /**
     * Duplicates and null are accepted. Remove drops only the first match, and since
     * QNMediaRelayInfo defines no equals, matching is by identity.
     */
    public void addDestRoomInfo(QNMediaRelayInfo destRoomInfo) {
        mDestinationInfoList.add(destRoomInfo);
    }

    public void removeDestRoomInfo(QNMediaRelayInfo destRoomInfo) {
        mDestinationInfoList.remove(destRoomInfo);
    }

    /**
     * Returns the internal list itself, so changes made through it change this configuration.
     */
    public List<QNMediaRelayInfo> getDestRoomInfoList() {
        return mDestinationInfoList;
    }
}
