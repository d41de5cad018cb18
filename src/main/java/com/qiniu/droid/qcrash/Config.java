/*
 * Holds one crash-reporting target, built with chained setters that each return this. QCrash keeps
 * these configs keyed by package name, and ReportSender reads the getters to choose a config, fill
 * the SDK fields and post to its URL.
 */
package com.qiniu.droid.qcrash;

import java.util.ArrayList;
import java.util.List;

/**
 * One reporting target: crashes whose stack names packageName are posted to reportUrl.
 */
public class Config {
    /**
     * Identifies the config. QCrash.addConfig replaces an earlier config whose name is equal to
     * this one. ReportSender picks a config when a stack frame's class name starts with this name
     * plus a dot.
     */
    private String packageName;
    private String version;
    private String reportUrl;
    private final List<String> soNames = new ArrayList<>();

    public Config setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public Config setVersion(String version) {
        this.version = version;
        return this;
    }

    public Config setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
        return this;
    }

    public Config addSoNames(List<String> names) {
        soNames.addAll(names);
        return this;
    }

    String getPackageName() {
        return packageName;
    }

    String getVersion() {
        return version;
    }

    String getReportUrl() {
        return reportUrl;
    }
}
