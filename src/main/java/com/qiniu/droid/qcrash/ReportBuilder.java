/*
 * Collects a crash report's thread, throwable, free-form string params and fields keyed by
 * ReportField, through chainable setters. send passes this builder to a new ReportSender and calls
 * buildReport. toJson wraps only the fields, not the params.
 */
package com.qiniu.droid.qcrash;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportBuilder {
    /**
     * Params are kept apart from reportFields and never appear in toJson output.
     */
    private Map<String, String> params = new HashMap<>();
    private Map<String, String> reportFields = new HashMap<>();

    private Context context;
    private Throwable throwable;
    private Thread thread;

    ReportBuilder(Context context) {
        this.context = context;
    }

    ReportBuilder setThread(Thread thread) {
        this.thread = thread;
        return this;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public Thread getThread() {
        return thread;
    }

    //将 field 包装成 json 格式
    JSONObject toJson() throws JSONException {
        JSONObject jAll = new JSONObject();
        JSONArray jLogs = new JSONArray();
        // All fields become one object, e.g. one field gives {"__logs__":[{"NAME":"value"}]}.
        jLogs.put(new JSONObject(reportFields));
        jAll.put("__logs__", jLogs);
        return jAll;
    }

    public ReportBuilder setThrowable(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }

    ReportBuilder putAllParams(Map<String, String> params) {
        // On duplicate keys the incoming value overwrites the stored one.
        this.params.putAll(params);
        return this;
    }

    public ReportBuilder putParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    String getParam(String key) {
        return this.params.get(key);
    }

    ReportBuilder putField(ReportField field, String value) {
        // Keyed by the enum constant name, so setting the same field twice keeps the last value.
        this.reportFields.put(field.name(), value);
        return this;
    }

    String getField(ReportField field) {
        return this.reportFields.get(field.name());
    }

    public void send() {
        ReportSender sender = new ReportSender(this.context, this);
        try {
            sender.buildReport();
            CrashLogger.logInfo("ReportBuilder", "ReportBuilder build report success");
        } catch (Exception e) {
            CrashLogger.logError("ReportBuilder", "ReportBuilder build report failed " + e);
        }
    }
}
