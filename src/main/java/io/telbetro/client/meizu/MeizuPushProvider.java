/*
 * Registers with Meizu's push service, which needs both an app id and an app key from manifest
 * meta-data. Support comes from the base check, which matches the manufacturer to "MEIZU" ignoring
 * case. A successful result carries the token with a "MEIZU:" prefix.
 */
package io.telbetro.client.meizu;

import android.text.TextUtils;

import push.client.PushChannel;
import push.client.PushClient;

import com.meizu.push.sdk.MeizuPushManager;

import io.telbetro.TelbeTroListener;

public class MeizuPushProvider extends PushClient {
    @Override
    public void register(final TelbeTroListener callback) {
        super.register(callback);
        String appKey = readMetaData("io.telbetro.meizu.app_key");
        // Without a key, registration fails at once with this class's own code 400, and the vendor
        // manager is never called.
        if (TextUtils.isEmpty(appKey)) {
            callback.onRegisterFailed(400, "Meizu Push registration failed, please check your Meizu appKey configuration.");
            return;
        }
        MeizuPushManager.register(context, getAppId(), appKey, new MeizuPushManager.Callback() {
            @Override
            public void onRegister(int responseCode, String registerId) {
                // The listener is read when the vendor answers, so a newer register() call's
                // listener receives this result.
                TelbeTroListener listener = getListener();
                if (responseCode == 0 && !TextUtils.isEmpty(registerId)) {
                    listener.onRegisterSuccess(formatToken(registerId));
                } else {
                    listener.onRegisterFailed(responseCode, "Meizu Push registration failed.");
                }
            }
        });
    }

    @Override
    public PushChannel getChannel() {
        return PushChannel.MEIZU;
    }

    @Override
    public String getAppId() {
        return readMetaData("io.telbetro.meizu.app_id");
    }
}
