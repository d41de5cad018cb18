/*
 * Reports microphone errors as a code and a message.
 */
package com.qiniu.droid.rtc;

public interface QNMicrophoneEventListener {
    void onError(int errorCode, String message);
}
