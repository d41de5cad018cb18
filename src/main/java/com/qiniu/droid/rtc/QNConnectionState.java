/*
 * States reported through onConnectionStateChanged; ExampleActivity acts only on CONNECTED and
 * DISCONNECTED.
 */
package com.qiniu.droid.rtc;

public enum QNConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    RECONNECTED
}
