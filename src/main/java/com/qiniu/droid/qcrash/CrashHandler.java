/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it calls
 * prepareForJavaCrash on NativeCrashHandler, builds and sends a report through ReportBuilder, then
 * passes the crash on to the handler it replaced. init must run first, so that the context and the
 * earlier handler are set.
 */
package com.qiniu.droid.qcrash;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();

    private Context context;

    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    static CrashHandler getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        NativeCrashHandler.getInstance().prepareForJavaCrash();
        try {
            new ReportBuilder(context)
                    .setThread(thread)
                    .setThrowable(throwable)
                    .send();
        } catch (Throwable t) {
            // Any failure while reporting is swallowed here, so the earlier handler below still
            // gets the crash.
            CrashLogger.logError("CrashHandler", "report failed " + t);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    void init(Context ctx) {
        context = ctx;
        // Saved before replacing it, so the chain to the earlier default handler is kept.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

}
