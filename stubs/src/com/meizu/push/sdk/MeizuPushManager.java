/*
 * Stand-in for the Meizu push SDK, which no public registry serves and this project does not ship;
 * shaped like the Heytap stand-in. register answers once through its callback with a register id
 * made from the app id and key and a per-install id.
 */
package com.meizu.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class MeizuPushManager {
    public interface Callback {
        void onRegister(int responseCode, String registerId);
    }

    public static void register(Context context, String appId, String appKey, Callback callback) {
        SharedPreferences prefs = context.getSharedPreferences("meizu_push", Context.MODE_PRIVATE);
        String installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).apply();
        }
        String seed = appId + ":" + appKey + ":" + installId;
        callback.onRegister(0, UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
