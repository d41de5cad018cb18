/*
 * A received message with ID, sender, content and timestamp, all fixed at construction. Only the
 * sender and content have getters; the ID and timestamp show only through toString.
 */
package com.qiniu.droid.rtc;

/**
 * A message sent by a remote user through QNRTCClient.sendMessage.
 */
public class QNCustomMessage {
    private final String mID;
    private final String mUserID;
    private final String mContent;
    private final long mTimestamp;

    public QNCustomMessage(String id, String userID, String content, long timestamp) {
        mID = id;
        mUserID = userID;
        mContent = content;
        mTimestamp = timestamp;
    }

    public String getUserID() {
        return mUserID;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        // For example, ID "m2", user "u", content "hi" and timestamp 5 give
        // QNCustomMessage{id='m2', userID='u', content='hi', timestamp=5}.
        return "QNCustomMessage{" +
                "id='" + mID + '\'' +
                ", userID='" + mUserID + '\'' +
                ", content='" + mContent + '\'' +
                ", timestamp=" + mTimestamp +
                '}';
    }
}
