/*
 * Stand-in for the Heytap (OPPO) push SDK's HeytapPushManager, which no public registry serves.
 * register answers once through its callback: an error until init has run, otherwise a register id
 * made from the app key and secret and a per-install id.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HeytapPushManager {
    private static volatile Context appContext;

    public static void init(Context context, boolean debug) {
        appContext = context.getApplicationContext();
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (appContext == null) {
            callback.onRegister(-1, null);
            return;
        }
        // The id is made here and the callback runs before register returns. The real SDK gets the
        // register id from the push service later.
        String seed = appKey + ":" + appSecret + ":" + installId(context);
        callback.onRegister(0, UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString());
    }

    /**
     * The device's notification permission dialog is not shown by the stand-in.
     */
    public static void requestNotificationPermission() {
    }

    private static String installId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
