package com.qiniu.droid.qcrash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.qiniu.droid.rtc.utils.HttpMessageSender;

import java.util.UUID;

/**
 * Fills the report from the throwable and thread and posts it to the report URL of the config whose
 * package the stack names. A crash from no configured package is not reported.
 */
class ReportSender {
    /**
     * Limits how long the crashing thread waits. The post is not stopped when the time runs out.
     */
    private static final long SEND_TIMEOUT_MS = 3000;

    private final Context context;
    private final ReportBuilder builder;

    ReportSender(Context context, ReportBuilder builder) {
        this.context = context;
        this.builder = builder;
    }

    void buildReport() throws Exception {
        Throwable throwable = builder.getThrowable();
        // The config is picked first, so an unmatched crash leaves the builder unfilled and sends
        // nothing.
        Config config = findConfig(throwable);
        if (config == null) {
            CrashLogger.logInfo("ReportSender", "crash is not from a configured package");
            return;
        }
        builder.putField(ReportField.REPORT_ID, UUID.randomUUID().toString())
                .putField(ReportField.CRASH_TIME, String.valueOf(System.currentTimeMillis()))
                .putField(ReportField.SDK_PACKAGE, config.getPackageName())
                .putField(ReportField.SDK_VERSION, config.getVersion())
                .putField(ReportField.APP_PACKAGE, context.getPackageName())
                .putField(ReportField.THREAD_NAME, builder.getThread().getName())
                .putField(ReportField.EXCEPTION, throwable.toString())
                .putField(ReportField.STACK_TRACE, Log.getStackTraceString(throwable))
                .putField(ReportField.DEVICE_MODEL, Build.MODEL)
                .putField(ReportField.OS_VERSION, Build.VERSION.RELEASE);
        // Body and URL are fixed before the worker starts, since the lambda can capture only
        // effectively final locals.
        String body = builder.toJson().toString();
        String url = config.getReportUrl();

        // Posted from a worker, since the crashing thread may be the main thread; the crashing
        // thread waits for it, at most 3 s.
        Thread worker = new Thread(() -> {
            HttpMessageSender sender = new HttpMessageSender("POST", url, body);
            sender.contentType = "application/json; charset=utf-8";
            // A null result is logged with the sender's errorMessage. The post is never retried.
            if (sender.sendRequest(false) == null) {
                CrashLogger.logError("ReportSender", "report post failed: " + sender.errorMessage);
            }
        }, "qcrash-report");
        worker.start();
        worker.join(SEND_TIMEOUT_MS);
    }

    /**
     * The first frame, through the causes, whose class lies in a config's package picks that
     * config.
     */
    private static Config findConfig(Throwable throwable) {
        // Checks the top throwable's frames first, then each cause in turn. The first frame
        // matching any config wins, and configs are tried in list order.
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                for (Config config : QCrash.getConfigs()) {
                    // The appended dot matches whole package segments. "com.qiniu.droid.rtc"
                    // matches "com.qiniu.droid.rtc.QNFoo" but not "com.qiniu.droid.rtcx.Foo".
                    if (frame.getClassName().startsWith(config.getPackageName() + ".")) {
                        return config;
                    }
                }
            }
        }
        // Returned when no frame matches, which includes an empty stack trace.
        return null;
    }
}
