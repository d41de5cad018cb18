/*
 * Local audio track that routes audio frame listeners through the shared AudioDeviceManager and
 * attaches processing stages to the native track. The runtime type of a filter picks one of four
 * paths: three mixer kinds, each held in its own slot, and any other QNAudioFilter, which is
 * wrapped in an RTCAudioFilter and kept in a list. Add and remove are synchronized on the track
 * and change Java state only after the native call reports success. destroy detaches the listener,
 * the mixers and the filters while the native handle is still live, then hands over to
 * LocalTrackImpl.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNAudioFilter;
import com.qiniu.droid.rtc.QNAudioFrameListener;
import com.qiniu.droid.rtc.QNLocalAudioTrack;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioEffectMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioFilter;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioMusicMixer;
import com.qiniu.droid.rtc.renderer.audio.RTCAudioSourceMixer;
import com.qiniu.droid.rtc.utils.JsonUtils;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * RTC内部实现定义的 LocalAudioTrack 类
 */
public class LocalAudioTrackImpl extends LocalTrackImpl implements QNLocalAudioTrack {

    /**
     * Wrappers of the plain filters that the native track accepted; each entry pairs the caller's
     * QNAudioFilter with the native handle later used to remove it.
     */
    private final List<RTCAudioFilter> audioFilters = new ArrayList<>();
    /**
     * Assigned from outside this class; setAudioFrameListener needs it set, while destroy
     * tolerates null.
     */
    public AudioDeviceManager mixer;
    /**
     * The single listener currently registered on the mixer, kept so it can be removed when it is
     * replaced, cleared or destroyed.
     */
    private QNAudioFrameListener frameListener;
    /**
     * One slot per mixer kind; a slot is filled only after the native add succeeds and emptied
     * only after a successful native remove.
     */
    private RTCAudioMusicMixer musicMixer;
    private RTCAudioEffectMixer effectMixer;
    private RTCAudioSourceMixer sourceMixer;

    public LocalAudioTrackImpl(long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * 获取音频音量
     *
     * @return float 音频音量
     */
    @Override
    public float getVolumeLevel() {
        // Without a native track the level is reported as 0 and no native call is made.
        if (!isNativeReady()) {
            logMissingNative();
            return 0;
        }
        return nativeGetVolume(getNativeTrack());
    }

    /**
     * 设置音频帧数据回调监听器
     *
     * @param listener {@link QNAudioFrameListener} 音频数据回调监听器
     */
    @Override
    public void setAudioFrameListener(QNAudioFrameListener listener) {
        // The event is recorded before the listener is applied, so repeat and null calls are
        // logged too; valid_listener stores only whether a listener was given.
        JSONObject dataCollector = new JSONObject();
        JsonUtils.putJsonSafe(dataCollector, "valid_listener", listener != null);
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.SetAudioFrameListener,
                        dataCollector.toString()));

        // Null unregisters the current listener and leaves none registered.
        if (listener == null) {
            mixer.removeFrameListener(frameListener);
            frameListener = null;
            return;
        }

        // Only one listener stays registered: the previous one is removed before the new one is
        // added, so passing the same listener again removes it and adds it back.
        if (frameListener != null) {
            mixer.removeFrameListener(frameListener);
        }
        frameListener = listener;
        mixer.addFrameListener(frameListener);
    }

    /**
     * No-op here; MicrophoneAudioTrackImpl overrides it to set the recording volume.
     */
    @Override
    public void setVolume(double volume) {
    }

    /**
     * 为 AudioTrack 添加音频混合器
     *
     * @param filter 音频混合器类，继承自 {@link QNAudioFilter}
     * @return 添加是否成功
     */
    @Override
    public synchronized boolean addAudioFilter(QNAudioFilter filter) {
        // Without a native track nothing is attached and false is returned.
        if (!isNativeReady()) {
            return false;
        }
        boolean ret = false;
        // Dispatch is by runtime type, checked in this order; a mixer whose handle is not valid
        // gets false and never reaches native code.
        if (filter instanceof RTCAudioMusicMixer) {
            if (((RTCAudioMusicMixer) filter).isHandleValid()) {
                ret = nativeAddAudioMusicMixer(getNativeTrack(), ((RTCAudioMusicMixer) filter).nativeHandle);
                if (ret) {
                    // A later successful add of the same kind overwrites this slot, so only the
                    // last mixer of each kind is remembered for removal.
                    musicMixer = (RTCAudioMusicMixer) filter;
                }
            }
        } else if (filter instanceof RTCAudioEffectMixer) {
            if (((RTCAudioEffectMixer) filter).isHandleValid()) {
                ret = nativeAddAudioEffectMixer(getNativeTrack(), ((RTCAudioEffectMixer) filter).nativeHandle);
                if (ret) {
                    effectMixer = (RTCAudioEffectMixer) filter;
                }
            }
        } else if (filter instanceof RTCAudioSourceMixer) {
            if (((RTCAudioSourceMixer) filter).isHandleValid()) {
                ret = nativeAddAudioSourceMixer(getNativeTrack(), ((RTCAudioSourceMixer) filter).nativeHandle);
                if (ret) {
                    sourceMixer = (RTCAudioSourceMixer) filter;
                }
            }
        } else {
            // Each call makes a new wrapper, so adding the same filter twice gives two list
            // entries when both native adds succeed.
            RTCAudioFilter rtcAudioFilter = new RTCAudioFilter(filter);
            ret = nativeAddAudioFilter(getNativeTrack(), rtcAudioFilter);
            if (ret) {
                // The wrapper is kept only if native accepted it; on failure it is dropped.
                audioFilters.add(rtcAudioFilter);
            }
        }
        return ret;
    }

    /**
     * 从AudioTrack中移除音频混合器
     *
     * @param filter 音频混合器类，继承自 {@link QNAudioFilter}
     * @return 移除是否成功
     */
    @Override
    public synchronized boolean removeAudioFilter(QNAudioFilter filter) {
        if (!isNativeReady()) {
            return false;
        }
        boolean ret = false;
        // Identity comparison: only the exact instance that was added matches a mixer slot. A null
        // filter matches any empty slot and would then call isHandleValid on null.
        if (filter == musicMixer) {
            // The handle is checked again at removal; if it is no longer valid the slot stays
            // filled and false is returned.
            if (musicMixer.isHandleValid()) {
                ret = nativeRemoveAudioMusicMixer(getNativeTrack(), musicMixer.nativeHandle);
                if (ret) {
                    musicMixer = null;
                }
            }
        } else if (filter == effectMixer) {
            if (effectMixer.isHandleValid()) {
                ret = nativeRemoveAudioEffectMixer(getNativeTrack(), effectMixer.nativeHandle);
                if (ret) {
                    effectMixer = null;
                }
            }
        } else if (filter == sourceMixer) {
            if (sourceMixer.isHandleValid()) {
                ret = nativeRemoveAudioSourceMixer(getNativeTrack(), sourceMixer.nativeHandle);
                if (ret) {
                    sourceMixer = null;
                }
            }
        } else {
            // Plain filters are matched by identity on the wrapped filter, and only the first
            // matching wrapper is removed per call.
            RTCAudioFilter removeFilter = null;
            for (RTCAudioFilter audioFilter : audioFilters) {
                if (audioFilter.filter == filter) {
                    removeFilter = audioFilter;
                    break;
                }
            }
            if (removeFilter != null) {
                // If native removal fails the wrapper stays in the list and false is returned, so
                // the call can be repeated.
                if (nativeRemoveAudioFilter(getNativeTrack(), removeFilter.nativeHandle)) {
                    audioFilters.remove(removeFilter);
                    ret = true;
                }
            } else {
                RtcLogger.logWarning("No target QNAudioFilter found!");
            }
        }
        return ret;
    }

    /**
     * 销毁本地音频采集，释放资源。
     */
    @Override
    public void destroy() {
        // The frame listener is removed first, and only when there is a mixer to remove it from.
        if (mixer != null && (frameListener != null)) {
            mixer.removeFrameListener(frameListener);
            frameListener = null;
        }
        // Teardown holds the same lock as add and remove, so no filter is added or removed while
        // it runs.
        synchronized (this) {
            if (musicMixer != null && musicMixer.isHandleValid()) {
                // Native results are ignored here: each slot is cleared whether or not removal
                // succeeded.
                nativeRemoveAudioMusicMixer(getNativeTrack(), musicMixer.nativeHandle);
                musicMixer = null;
            }
            if (effectMixer != null && effectMixer.isHandleValid()) {
                nativeRemoveAudioEffectMixer(getNativeTrack(), effectMixer.nativeHandle);
                effectMixer = null;
            }
            if (sourceMixer != null && sourceMixer.isHandleValid()) {
                nativeRemoveAudioSourceMixer(getNativeTrack(), sourceMixer.nativeHandle);
                sourceMixer = null;
            }
            // Every listed wrapper is detached from the native track before the list is emptied.
            for (RTCAudioFilter audioFilter : audioFilters) {
                nativeRemoveAudioFilter(getNativeTrack(), audioFilter.nativeHandle);
            }
            audioFilters.clear();
        }
        // This call comes last because LocalTrackImpl.destroy destroys the native track, and the
        // detach calls above need its handle.
        super.destroy();
    }

    private static native float nativeGetVolume(long audioTrack);

    /**
     * Unlike the remove call, the add call passes the wrapper object itself rather than a handle.
     */
    private static native boolean nativeAddAudioFilter(long audioTrack, RTCAudioFilter audioFilter);

    private static native boolean nativeRemoveAudioFilter(long audioTrack, long nativeFilter);

    private static native boolean nativeAddAudioMusicMixer(long audioTrack, long audioMixer);

    private static native boolean nativeRemoveAudioMusicMixer(long audioTrack, long audioMixer);

    private static native boolean nativeAddAudioEffectMixer(long audioTrack, long audioMixer);

    private static native boolean nativeRemoveAudioEffectMixer(long audioTrack, long audioMixer);

    private static native boolean nativeAddAudioSourceMixer(long audioTrack, long audioMixer);

    private static native boolean nativeRemoveAudioSourceMixer(long audioTrack, long audioMixer);
}
