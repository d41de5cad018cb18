/*
 * Stand-in for the GL helpers of the renamed WebRTC layer (org.britevel). There is no GL context
 * here (nothing draws), so texture names are handed out from a counter.
 */
package org.britevel;

import java.util.concurrent.atomic.AtomicInteger;

public class GlUtil {
    private static final AtomicInteger lastTextureId = new AtomicInteger();

    public static int generateTexture(int target) {
        return lastTextureId.incrementAndGet();
    }
}
