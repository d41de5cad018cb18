package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioFrameListener;

import java.nio.ByteBuffer;

/**
 * State of a native audio renderer; its owner tears it down field by field.
 */
public class AudioRenderer {
    /**
     * The owner passes rendererHandle to destroy when tearing the renderer down.
     */
    public interface NativeRenderer {
        void destroy(long rendererHandle);
    }

    public boolean released;
    public NativeRenderer nativeRenderer;
    public long rendererHandle;
    public QNAudioFrameListener listener;
    public ByteBuffer buffer;
    public ByteBuffer scratchBuffer;
}
