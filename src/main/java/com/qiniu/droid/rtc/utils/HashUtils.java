package com.qiniu.droid.rtc.utils;

public final class HashUtils {

    /**
     * Folds the hash of o into seed; a null o counts as 0.
     */
    public static int hash(int seed, Object o) {
        // Example: hash(1, "a") is 31 + 97 = 128. Overflow wraps silently.
        return seed * 31 + (o == null ? 0 : o.hashCode());
    }
}
