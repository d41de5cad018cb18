/*
 * Stand-in for the native library loader of the renamed WebRTC layer (org.britevel). The native
 * RTC core is served by the engine stand-in, so a missing library is logged, not fatal: loading is
 * tried once.
 */
package org.britevel;

public class NativeLibrary {

    /**
     * Loads by name, or by full path when the name holds a path separator.
     */
    public static class DefaultLoader {
        public void load(String name) {
            try {
                if (name.indexOf('/') >= 0) {
                    System.load(name);
                } else {
                    System.loadLibrary(name);
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                Logging.w("NativeLibrary", "Failed to load native library " + name + ": " + e.getMessage());
            }
        }
    }

    private static boolean initialized;

    public static synchronized void initialize(DefaultLoader loader, String libName) {
        if (initialized) {
            return;
        }
        initialized = true;
        loader.load(libName);
    }
}
