/*
 * Forwards a new FCM token, formatted by the current push client, to that client's listener. Empty
 * tokens are ignored, and a client and listener must already be set.
 */
package io.telbetro.client.fcm;

import android.text.TextUtils;

import push.client.PushClient;

import com.google.firebase.messaging.FirebaseMessagingService;

import io.telbetro.TelbeTroListener;

public class FcmFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void c(String token) {
        PushClient client = PushClient.getInstance();
        TelbeTroListener listener = client.getListener();
        if (!TextUtils.isEmpty(token)) {
            listener.onRegisterSuccess(client.formatToken(token));
        }
    }
}
