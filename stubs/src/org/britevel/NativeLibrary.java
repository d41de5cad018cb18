/*
 * Stand-in for the native library loader of the renamed WebRTC layer (org.britevel). The native
 * RTC core is served by the engine stand-in, so a missing library is logged, not fatal: loading is
 * tried once and the outcome remembered.
 */
package org.britevel;

public class NativeLibrary {

    public interface NativeLibraryLoader {
        /**
         * @return whether the library was loaded
         */
        boolean load(String name);
    }

    /**
     * Loads by name, or by full path when the name holds a path separator.
     */
    public static class DefaultLoader implements NativeLibraryLoader {
        @Override
        public boolean load(String name) {
            try {
                if (name.indexOf('/') >= 0) {
                    System.load(name);
                } else {
                    System.loadLibrary(name);
                }
                return true;
            } catch (UnsatisfiedLinkError | SecurityException e) {
                Logging.w("NativeLibrary", "Failed to load native library " + name + ": " + e.getMessage());
                return false;
            }
        }
    }

    private static boolean initialized;
    private static boolean loaded;

    public static synchronized void initialize(NativeLibraryLoader loader, String libName) {
        if (initialized) {
            return;
        }
        initialized = true;
        loaded = loader.load(libName);
    }
}
