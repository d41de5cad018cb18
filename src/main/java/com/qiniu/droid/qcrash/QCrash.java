package com.qiniu.droid.qcrash;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point: installs the crash handler and holds the reporting configs.
 */
public final class QCrash {
    /**
     * Copy-on-write lists iterate over a snapshot. addConfig can remove while looping, and
     * ReportSender can read while configs change.
     */
    private static final List<Config> configs = new CopyOnWriteArrayList<>();
    /**
     * Read and written only inside synchronized init, under the class lock.
     */
    private static boolean installed;

    private QCrash() {
    }

    /**
     * Installs the handler once only; a second install would save the handler itself as the
     * previous one.
     */
    public static synchronized void init(Context context) {
        if (installed) {
            return;
        }
        // Passes the application context, so the handler keeps no activity alive.
        CrashHandler.getInstance().init(context.getApplicationContext());
        installed = true;
        CrashLogger.logInfo("QCrash", "crash handler installed");
    }

    /**
     * A config for a package already added replaces the earlier one.
     */
    public static synchronized void addConfig(Config config) {
        for (Config c : configs) {
            if (c.getPackageName().equals(config.getPackageName())) {
                configs.remove(c);
            }
        }
        // The new config goes last, so findConfig tries it after all older configs.
        configs.add(config);
    }

    static List<Config> getConfigs() {
        return configs;
    }
}
