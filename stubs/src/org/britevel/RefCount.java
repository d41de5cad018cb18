/*
 * Stand-in helper of the renamed WebRTC layer (org.britevel): the reference count that its buffers
 * share. The release callback runs once, when the count drops to zero.
 */
package org.britevel;

import java.util.concurrent.atomic.AtomicInteger;

class RefCount {
    private final AtomicInteger count = new AtomicInteger(1);
    private final Runnable releaseCallback;

    RefCount(Runnable releaseCallback) {
        this.releaseCallback = releaseCallback;
    }

    void retain() {
        if (count.getAndIncrement() <= 0) {
            throw new IllegalStateException("retain() called on a released buffer");
        }
    }

    void release() {
        int left = count.decrementAndGet();
        if (left < 0) {
            throw new IllegalStateException("release() called on a released buffer");
        }
        if (left == 0 && releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
