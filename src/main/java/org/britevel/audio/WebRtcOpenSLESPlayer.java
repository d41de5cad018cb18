/*
 * Bridges a native OpenSL ES playback object to Java listeners. It keeps the native player as a
 * long handle and forwards mute and communication-mode settings to static native methods only
 * while that handle is nonzero. It also relays playout init, init errors, release and played audio
 * buffers to optional listeners. The handle starts at zero, so setNativeOpenSLESPlayer must run
 * before the setters take effect.
 */
package org.britevel.audio;

import java.nio.ByteBuffer;

import org.britevel.Logging;
import org.britevel.ThreadUtils;

class WebRtcOpenSLESPlayer {
  private static final String TAG = "WebRtcOpenSLESPlayer";
  /**
   * Zero means no native player is attached, and checkNativeHandle then blocks every native call.
   */
  private long nativeOpenSLESPlayer;
  private final ThreadUtils.ThreadChecker threadChecker = new ThreadUtils.ThreadChecker();
  private JavaAudioDeviceModule.AudioTrackEventListener trackEventListener;
  private JavaAudioDeviceModule.AudioDataCallback trackPlayDataCallback;
  private final JavaAudioDeviceModule.AudioTrackErrorCallback errorCallback;

  public WebRtcOpenSLESPlayer(JavaAudioDeviceModule.AudioTrackErrorCallback errorCallback) {
    this.errorCallback = errorCallback;
  }

  public void setAudioTrackEventListener(JavaAudioDeviceModule.AudioTrackEventListener audioTrackEventListener) {
    Logging.d(TAG, "Set audio track event listener: " + audioTrackEventListener);
    trackEventListener = audioTrackEventListener;
  }

  public void setPlayDataCallback(JavaAudioDeviceModule.AudioDataCallback audioPlaybackDataCallback) {
    Logging.d(TAG, "Set play data callback: " + audioPlaybackDataCallback);
    trackPlayDataCallback = audioPlaybackDataCallback;
  }

  public void setNativeOpenSLESPlayer(long nativePlayer) {
    Logging.d(TAG, "setNativeOpenSLESPlayer : " + nativePlayer);
    nativeOpenSLESPlayer = nativePlayer;
  }

  /**
   * Always reports success, and tells a set listener that track init is done.
   */
  private boolean initPlayout() {
    Logging.d(TAG, "initPlayout");
    if (trackEventListener != null) {
      trackEventListener.onWebRtcAudioTrackInitDone();
    }
    return true;
  }

  private void initPlayoutFailed(String log) {
    Logging.e(TAG, "initPlayoutFailed : " + log);
    if (errorCallback != null) {
      errorCallback.onWebRtcAudioTrackInitError(log);
    }
  }

  /**
   * Always returns true, and tells a set listener that the track was released.
   */
  private boolean stopPlayout() {
    Logging.d(TAG, "stopPlayout");
    if (trackEventListener != null) {
      trackEventListener.onWebRtcAudioTrackReleased();
    }
    return true;
  }

  /**
   * Stamps each buffer with System.nanoTime() at the moment it is relayed, and drops the buffer
   * when no callback is set.
   */
  private void OnPlayoutDataGot(ByteBuffer byteBuffer, int audioFormat, int channelCount, int sampleRate, int byteBufferLength) {
    if (null != trackPlayDataCallback) {
      trackPlayDataCallback.onAudioDataAvailable(byteBuffer, audioFormat, channelCount, sampleRate, byteBufferLength, System.nanoTime());
    }
  }

  /**
   * With no handle attached, the request is logged and dropped, not queued for later.
   */
  public void setSpeakerMute(boolean mute) {
    Logging.i(TAG, "setSpeakerMute(" + mute + ")");
    if (checkNativeHandle()) {
      nativeSetSpeakerMute(nativeOpenSLESPlayer, mute);
    }
  }

  public void setUseCommunicationMode(boolean enable) {
    Logging.i(TAG, "setUseCommunicationMode : " + enable);
    if (checkNativeHandle()) {
      nativeSetUseCommunicationMode(nativeOpenSLESPlayer, enable);
    }
  }

  /**
   * Logs a warning naming this object when the handle is zero.
   */
  private boolean checkNativeHandle() {
    if (nativeOpenSLESPlayer != 0) {
      return true;
    }
    Logging.w(TAG, "Invalid native handle " + this + "; check !!!");
    return false;
  }

  /**
   * These natives are static, so each call passes the current handle value explicitly.
   */
  private static native void nativeSetSpeakerMute(long nativePlayer, boolean mute);
  private static native void nativeSetUseCommunicationMode(long nativePlayer, boolean enable);
}
