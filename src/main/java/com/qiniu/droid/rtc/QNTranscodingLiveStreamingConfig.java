package com.qiniu.droid.rtc;

/**
 * Push config for a mixed (transcoded) stream, identified by the inherited stream ID and URL.
 */
public class QNTranscodingLiveStreamingConfig extends QNLiveStreamingConfig {
}
