/*
 * Provides OPPO push on OPPO, realme and OnePlus devices. register initializes the OPPO SDK,
 * checks that an app key and secret are configured, and registers with them. The SDK's onRegister
 * result is translated into the listener's success or failure call. The app id used for client
 * selection is the configured value with its first character removed.
 */
package io.telbetro.client.oppo;

import android.os.Build;

import push.client.PushChannel;
import push.client.PushClient;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

import io.telbetro.TelbeTroListener;

public class OppoClient extends PushClient {
    @Override
    public void register(final TelbeTroListener callback) {
        super.register(callback);
        HeytapPushManager.init(context, true);
        String appKey = readMetaData("io.telbetro.oppo.app_key");
        String appSecret = readMetaData("io.telbetro.oppo.app_secret");
        // A missing or whitespace-only key or secret fails with code 400 before any registration
        // with the SDK is attempted.
        if (appKey == null || appKey.trim().length() == 0 || appSecret == null || appSecret.trim().length() == 0) {
            callback.onRegisterFailed(400, "OPPO Push registration failed, please check your OPPO appykey ory appSecret configuration.");
        } else {
            HeytapPushManager.register(context, appKey, appSecret, new ICallBackResultService() {

                @Override
                public void onRegister(int responseCode, String registerID) {
                    // The listener is read when the result arrives, so it is the one stored by the
                    // most recent register call.
                    TelbeTroListener listener = getListener();
                    // Code 0 yields the formatted register id, -2 is reported as a timeout under
                    // code 1000000, and any other code is passed through unchanged.
                    if (responseCode == 0) {
                        // 注册成功
                        listener.onRegisterSuccess(formatToken(registerID));
                    } else if (responseCode == -2) {
                        listener.onRegisterFailed(1000000, "OPPO Push registration timout, please check your Internet or try again later.");
                    } else {
                        listener.onRegisterFailed(responseCode, "OPPO Push registration failed, please refer to: https://open.oppomobile.com/wiki/doc#id=10875");
                    }
                }

                @Override
                public void onUnRegister(int responseCode) {
                    String msg = "onUnRegister:" + responseCode;
                }

                @Override
                public void onGetPushStatus(final int status, int pushStatus) {
                    String msg = "onGetPushStatus:" + status + ", message: " + pushStatus;
                }

                @Override
                public void onGetNotificationStatus(final int status, int notificationStatus) {
                    String msg = "onGetNotificationStatus:" + status + ", message: " + notificationStatus;
                }

                @Override
                public void onError(int errorCode, String message) {
                    String msg = "onError:" + errorCode + ", message: " + message;
                }

                @Override
                public void onSetPushTime(int responseCode, String pushTime) {
                    String msg = "onSetPushTime:" + responseCode + ", message: " + pushTime;
                }
            });

            // The notification permission request is issued right after registration starts,
            // without waiting for its result.
            HeytapPushManager.requestNotificationPermission();//申请打开oppo通知权限
        }
    }

    @Override
    public PushChannel getChannel() {
        return PushChannel.OPPO;
    }

    @Override
    public boolean isSupported() {
        String manufacturer = Build.MANUFACTURER;
        // Matching ignores case, so a manufacturer string such as "oneplus" also qualifies.
        return manufacturer.equalsIgnoreCase("OPPO") || manufacturer.equalsIgnoreCase("realme") || manufacturer.equalsIgnoreCase("OnePlus");
    }

    @Override
    public String getAppId() {
        String appId = readMetaData("io.telbetro.oppo.app_id");
        // A missing or empty value returns null, so GN skips this client.
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        // 去除appId的首个字符
        appId = appId.substring(1);
        // A one-character value becomes an empty string here, which GN also treats as no app id.
        String msg = "get Oppo appId:" + appId;
        return appId;
    }
}
