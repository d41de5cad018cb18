/*
 * Registers the device with Huawei's push service using the app id from manifest meta-data; unlike
 * the Meizu, Xiaomi and vivo clients, it needs no app key. Support falls to the base check, which
 * matches the manufacturer to "HUAWEI" ignoring case.
 */
package io.telbetro.client.huawei;

import android.text.TextUtils;

import push.client.PushChannel;
import push.client.PushClient;

import com.huawei.push.sdk.HuaweiPushManager;

import io.telbetro.TelbeTroListener;

public class HuaweiPushProvider extends PushClient {
    @Override
    public void register(final TelbeTroListener callback) {
        // Must run first, because the callback below reads the listener back through
        // getListener().
        super.register(callback);
        HuaweiPushManager.register(context, getAppId(), new HuaweiPushManager.Callback() {
            @Override
            public void onRegister(int responseCode, String registerId) {
                TelbeTroListener listener = getListener();
                if (responseCode == 0 && !TextUtils.isEmpty(registerId)) {
                    // formatToken adds the channel prefix, so registerId "abc" is reported as
                    // "HUAWEI:abc".
                    listener.onRegisterSuccess(formatToken(registerId));
                } else {
                    listener.onRegisterFailed(responseCode, "Huawei Push registration failed.");
                }
            }
        });
    }

    @Override
    public PushChannel getChannel() {
        return PushChannel.HUAWEI;
    }

    @Override
    public String getAppId() {
        return readMetaData("io.telbetro.huawei.app_id");
    }
}
