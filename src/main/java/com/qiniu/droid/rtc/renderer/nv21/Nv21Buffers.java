package com.qiniu.droid.rtc.renderer.nv21;

import java.nio.ByteBuffer;

/**
 * Scratch buffers that Nv21VideoSink keeps between frames.
 */
final class Nv21Buffers {
    /**
     * These fields start null. They are package-private, so only this package touches them.
     */
    ByteBuffer i420Buffer;
    ByteBuffer nv21Buffer;
    byte[] nv21Bytes;
}
