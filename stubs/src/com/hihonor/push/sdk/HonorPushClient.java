/*
 * Stand-in for the Honor push SDK's HonorPushClient, which no public registry serves. A device is
 * supported when its manufacturer is HONOR. The token is made from the app's
 * "com.hihonor.push.app_id" meta-data and a per-install id; without init or the app id, getPushToken
 * fails.
 */
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private volatile Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInit) {
        this.context = context.getApplicationContext();
    }

    public boolean checkSupportHonorPush(Context context) {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        Context context = this.context;
        if (context == null) {
            callback.onFailure(-1, "HonorPushClient is not initialized");
            return;
        }
        Object appId = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            appId = metaData == null ? null : metaData.get("com.hihonor.push.app_id");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (appId == null) {
            callback.onFailure(-2, "com.hihonor.push.app_id is missing");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("honor_push", Context.MODE_PRIVATE);
        String installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).apply();
        }
        // The token is made here and the callback runs before getPushToken returns. The real
        // client gets it from the Honor push service.
        callback.onSuccess(UUID.nameUUIDFromBytes((appId + ":" + installId).getBytes(StandardCharsets.UTF_8)).toString());
    }
}
