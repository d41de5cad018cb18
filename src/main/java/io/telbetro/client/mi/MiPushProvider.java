/*
 * Registers with Xiaomi's push service using an app id and app key from manifest meta-data. A
 * success reports the token as "MI:" plus the registerId. Any nonzero code, or an empty id, is
 * passed on as a failure.
 */
package io.telbetro.client.mi;

import android.os.Build;
import android.text.TextUtils;

import push.client.PushChannel;
import push.client.PushClient;

import com.xiaomi.push.sdk.MiPushManager;

import io.telbetro.TelbeTroListener;

public class MiPushProvider extends PushClient {
    @Override
    public void register(final TelbeTroListener callback) {
        super.register(callback);
        String appKey = readMetaData("io.telbetro.mi.app_key");
        // An empty or absent key fails synchronously through the given callback with code 400,
        // skipping the vendor call.
        if (TextUtils.isEmpty(appKey)) {
            callback.onRegisterFailed(400, "Xiaomi Push registration failed, please check your Xiaomi appKey configuration.");
            return;
        }
        MiPushManager.register(context, getAppId(), appKey, new MiPushManager.Callback() {
            @Override
            public void onRegister(int responseCode, String registerId) {
                TelbeTroListener listener = getListener();
                if (responseCode == 0 && !TextUtils.isEmpty(registerId)) {
                    listener.onRegisterSuccess(formatToken(registerId));
                } else {
                    listener.onRegisterFailed(responseCode, "Xiaomi Push registration failed.");
                }
            }
        });
    }

    @Override
    public PushChannel getChannel() {
        return PushChannel.MI;
    }

    /**
     * Overridden because the base check would compare the manufacturer with the channel name "MI",
     * and on Xiaomi devices the manufacturer is reported as "Xiaomi".
     */
    @Override
    public boolean isSupported() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    @Override
    public String getAppId() {
        return readMetaData("io.telbetro.mi.app_id");
    }
}
