/*
 * Stand-in for Firebase Messaging as the shaded SDK gives it (token request named i(), shaded Task),
 * which no public registry serves. The token is made from the options and a per-install id; without
 * an application id or api key the task fails.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import shaded.google.android.gms.tasks.Task;
import shaded.google.firebase.FirebaseOptions;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseMessaging {
    private final Context context;
    private final FirebaseOptions options;

    public FirebaseMessaging(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    public Task<String> i() {
        if (TextUtils.isEmpty(options.getApplicationId()) || TextUtils.isEmpty(options.getApiKey())) {
            return Task.forException(new IllegalArgumentException("FirebaseOptions need an application id and an api key"));
        }
        SharedPreferences prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        String installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).apply();
        }
        // The token is made on the device, so the same options and install id always give the same
        // one. Real Firebase tokens come from the FCM servers.
        String seed = options.getProjectId() + ":" + options.getApplicationId() + ":" + options.getApiKey() + ":" + installId;
        return Task.forResult(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
