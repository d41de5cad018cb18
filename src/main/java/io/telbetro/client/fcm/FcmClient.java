/*
 * Provides Firebase Cloud Messaging as a push channel when Google Play services is available.
 * register stores the listener, then fetches a token on a background thread. It builds the
 * FirebaseApp from manifest metadata the first time and reuses it afterwards. Results and failures
 * both reach the listener, with failures reported as code 400. getIntentData unpacks a JSON
 * payload from the launching intent's "data" extra and then empties the intent's extras, so the
 * payload is returned only once.
 */
package io.telbetro.client.fcm;

import shaded.google.android.gms.common.GoogleApiAvailability;
import shaded.google.android.gms.tasks.OnCompleteListener;
import shaded.google.android.gms.tasks.Task;
import shaded.google.firebase.FirebaseApp;
import shaded.google.firebase.FirebaseOptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import push.client.PushChannel;
import push.client.PushClient;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.messaging.FirebaseMessaging;

import io.telbetro.TelbeTroListener;

public class FcmClient extends PushClient {
    /**
     * Null until the first token request initializes it; later requests reuse the same instance
     * instead of initializing Firebase again.
     */
    private FirebaseApp firebaseApp;

    private void requestToken() {
        new Thread() {
            @Override
            public void run() {
                final TelbeTroListener callback = getListener();
                try {
                    if (firebaseApp == null) {
                        String projectId = readMetaData("io.telbetro.fcm.project_id");
                        String applicationId = readMetaData("io.telbetro.fcm.app_id");
                        String apiKey = readMetaData("io.telbetro.fcm.current_key");
                        String initMessage = "Initialize firebaseApp {projectId：" + projectId + ", applicationId: " + applicationId + ", appKey: " + apiKey + "}";
                        firebaseApp = FirebaseApp.initializeApp(context, new FirebaseOptions.FirebaseOptionsBuilder().setProjectId(projectId).setApplicationId(applicationId).setApiKey(apiKey).build());
                    }

                    firebaseApp.get(FirebaseMessaging.class).i().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // A failed task and, below, an empty token both reach the listener as
                            // code 400, so callers see a single failure code.
                            if (!task.isSuccessful()) {
                                Log.e("GNClient", "Fetching FCM registration token failed", task.getException());
                                callback.onRegisterFailed(400, "Fetching FCM registration token failed: " + task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            String msg = "Token: " + token;
                            if (!TextUtils.isEmpty(token)) {
                                callback.onRegisterSuccess(formatToken(token));
                            } else {
                                callback.onRegisterFailed(400, "FCM Push registration failed: token is empty.");
                            }
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown while initializing Firebase or starting the token request
                    // are reported to the listener here rather than ending the thread silently.
                    callback.onRegisterFailed(400, "FCM Push registration failed: " + e.getMessage());
                    Log.e("GNClient", "get token failed, " + e);
                }
            }
        }.start();
    }

    @Override
    public PushChannel getChannel() {
        return PushChannel.FCM;
    }

    @Override
    public boolean isSupported() {
        try {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            String msg = "GoogleApiAvailability - isGooglePlayServicesAvailable: " + resultCode;
            // Zero is the Play services success code. Any other status, or an exception, makes FCM
            // unsupported, so GN moves on to the next client.
            return resultCode == 0;
        } catch (Exception e) {
            Log.e("GNClient", "Check isGooglePlayServicesAvailable failed.", e);
            return false;
        }
    }

    @Override
    public void register(TelbeTroListener callback) {
        super.register(callback);
        requestToken();
    }

    @Override
    public String getAppId() {
        // The project id doubles as the app id, so GN selects FCM only when that metadata entry is
        // present and non-empty.
        String appId = readMetaData("io.telbetro.fcm.project_id");
        String msg = "get FCM appId:" + appId;
        return appId;
    }

    @Override
    public JSONObject getIntentData(Activity activity) {
        Intent intent = activity.getIntent();
        JSONObject result = new JSONObject();
        if (intent == null) {
            return result;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.get("data") != null) {
            Object data = bundle.get("data");
            // The intent flags are added only when a payload exists; an intent without a "data"
            // extra yields an empty object.
            result.put("_intent_flags", intent.getFlags());
            try {
                JSONObject json = JSONObject.parseObject(data.toString());
                if (json == null) {
                    json = new JSONObject();
                }
                // Top-level keys of the payload are copied into the result; a payload that fails
                // to parse leaves only the flags.
                for (String key : json.keySet()) {
                    result.put(key, json.get(key));
                }
            } catch (JSONException e) {
                e.getStackTrace();
                String msg = "json 转换失败，result: " + e.getMessage();
            }
            // Clearing the extras consumes the payload, so a repeated call for the same activity
            // returns an empty object.
            intent.replaceExtras(new Bundle());
        }
        return result;
    }
}
