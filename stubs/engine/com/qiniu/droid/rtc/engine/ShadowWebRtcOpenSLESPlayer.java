/*
 * Native RTC core stand-in for org.britevel.audio.WebRtcOpenSLESPlayer (the audio device's playout):
 * on construction the native player is created and its handle handed in (setNativeOpenSLESPlayer);
 * speaker mute and communication mode are kept per player. Media.play drives its playout callbacks.
 */
package com.qiniu.droid.rtc.engine;

import org.britevel.audio.JavaAudioDeviceModule;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "org.britevel.audio.WebRtcOpenSLESPlayer", isInAndroidSdk = false)
public class ShadowWebRtcOpenSLESPlayer {
    /** The player of the audio device created last; remote audio plays through it. */
    static volatile Player current;

    static class Player {
        final Object javaPlayer;
        volatile boolean speakerMute;
        volatile boolean communicationMode;
        /** Playout initialised (initPlayout) and not stopped since. */
        boolean playing;

        Player(Object javaPlayer) {
            this.javaPlayer = javaPlayer;
        }
    }

    @RealObject
    private Object realPlayer;

    @Implementation
    protected void __constructor__(JavaAudioDeviceModule.AudioTrackErrorCallback errorCallback) {
        Shadow.invokeConstructor(realPlayer.getClass(), realPlayer,
                ClassParameter.from(JavaAudioDeviceModule.AudioTrackErrorCallback.class, errorCallback));
        Player player = new Player(realPlayer);
        Engine.call(realPlayer, "setNativeOpenSLESPlayer", Engine.put(player));
        current = player;
    }

    @Implementation
    protected static void nativeSetSpeakerMute(long nativePlayer, boolean mute) {
        Object p = Engine.get(nativePlayer);
        if (p instanceof Player) {
            ((Player) p).speakerMute = mute;
        }
    }

    @Implementation
    protected static void nativeSetUseCommunicationMode(long nativePlayer, boolean enable) {
        Object p = Engine.get(nativePlayer);
        if (p instanceof Player) {
            ((Player) p).communicationMode = enable;
        }
    }
}
