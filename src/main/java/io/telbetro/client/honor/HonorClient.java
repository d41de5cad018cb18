/*
 * Provides Honor push. register stores the listener and initializes the Honor SDK. It requests a
 * token only if the device supports Honor push; otherwise it fails with code 400.
 */
package io.telbetro.client.honor;

import push.client.PushChannel;
import push.client.PushClient;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;

import io.telbetro.TelbeTroListener;

public class HonorClient extends PushClient {

    private void requestToken() {
        final TelbeTroListener callback = getListener();
        // Token results arrive asynchronously. Success passes the formatted token to the listener,
        // and failure passes the SDK's own error code through to it.
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                String msg = "get Honor token:" + token;
                callback.onRegisterSuccess(formatToken(token));
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                String msg = "get Honor token failed:" + errorCode + " " + errorString;
                callback.onRegisterFailed(errorCode, "Honor Push registration failed," + errorString);
            }
        });
    }

    @Override
    public void register(TelbeTroListener callback) {
        super.register(callback);
        HonorPushClient.getInstance().init(context, true);
        boolean isSupport = HonorPushClient.getInstance().checkSupportHonorPush(context);
        String msg = "HonorPush isSupport++++" + isSupport;
        if (isSupport) {
            requestToken();
        } else {
            callback.onRegisterFailed(400, "The current phone does not support Honor push.");
        }
    }

    @Override
    public PushChannel getChannel() {
        return PushChannel.HONOR;
    }

    @Override
    public String getAppId() {
        // The app id is stored as an integer meta value and returned as text. Without it the
        // result is null, so GN skips this client.
        Integer appId = readMetaValue("com.hihonor.push.app_id");
        return appId == null ? null : String.valueOf(appId);
    }
}
