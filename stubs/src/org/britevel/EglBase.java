/*
 * Stand-in for the EGL wrapper of the renamed WebRTC layer (org.britevel). No EGL display or
 * surface is made (nothing draws here); it hands out one shared-context token that texture
 * helpers, codec factories and renderers are given.
 */
package org.britevel;

public class EglBase {

    /**
     * The shared context handed to the objects that would render or code on the GL thread.
     */
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    /**
     * Nothing to free: no GL resources are held.
     */
    public void release() {
    }
}
