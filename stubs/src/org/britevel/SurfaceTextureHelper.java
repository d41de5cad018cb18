/*
 * Stand-in for the capture-thread helper of the renamed WebRTC layer (org.britevel): one named
 * thread with a looper on which capturers deliver frames. No SurfaceTexture or EGL surface is made
 * (nothing draws here).
 */
package org.britevel;

import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {
    private final HandlerThread thread;
    private final Handler handler;

    private SurfaceTextureHelper(String threadName) {
        thread = new HandlerThread(threadName);
        thread.setDaemon(true);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Ends the thread once the tasks already due have run.
     */
    public void dispose() {
        thread.quitSafely();
    }
}
