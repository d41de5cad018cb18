/*
 * Native RTC core stand-in for renderer/audio/RTCAudioSource: the id of one source record of a
 * SourceMixer.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.renderer.audio.RTCAudioSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RTCAudioSource.class, isInAndroidSdk = false)
public class ShadowRTCAudioSource {

    @Implementation
    protected int nativeGetID(long nativeHandle) {
        Object r = Engine.get(nativeHandle);
        return r instanceof SourceMixer.Source ? ((SourceMixer.Source) r).id : 0;
    }
}
