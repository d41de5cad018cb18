/*
 * Registers with vivo's push service from an app id and app key held in manifest meta-data.
 * Support is the base check: the channel name "VIVO" equals the manufacturer "vivo" when case is
 * ignored. Results go to the stored listener with a "VIVO:" token prefix.
 */
package io.telbetro.client.vivo;

import android.text.TextUtils;

import push.client.PushChannel;
import push.client.PushClient;

import com.vivo.push.sdk.VivoPushManager;

import io.telbetro.TelbeTroListener;

public class VivoPushProvider extends PushClient {
    @Override
    public void register(final TelbeTroListener callback) {
        super.register(callback);
        String appKey = readMetaData("io.telbetro.vivo.app_key");
        // A missing key is reported synchronously with code 400, and the vendor registration is
        // not attempted.
        if (TextUtils.isEmpty(appKey)) {
            callback.onRegisterFailed(400, "vivo Push registration failed, please check your vivo appKey configuration.");
            return;
        }
        VivoPushManager.register(context, getAppId(), appKey, new VivoPushManager.Callback() {
            @Override
            public void onRegister(int responseCode, String registerId) {
                TelbeTroListener listener = getListener();
                // Success needs both a zero code and a non-empty registerId; a zero code with an
                // empty id still counts as failure.
                if (responseCode == 0 && !TextUtils.isEmpty(registerId)) {
                    listener.onRegisterSuccess(formatToken(registerId));
                } else {
                    listener.onRegisterFailed(responseCode, "vivo Push registration failed.");
                }
            }
        });
    }

    @Override
    public PushChannel getChannel() {
        return PushChannel.VIVO;
    }

    @Override
    public String getAppId() {
        return readMetaData("io.telbetro.vivo.app_id");
    }
}
