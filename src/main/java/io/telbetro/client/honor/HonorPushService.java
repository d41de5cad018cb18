/*
 * Receives Honor token refreshes and forwards any non-empty token, formatted by the current push
 * client, to its listener. A client must therefore already have been selected and registered.
 */
package io.telbetro.client.honor;

import android.text.TextUtils;

import push.client.PushClient;

import com.hihonor.push.sdk.HonorMessageService;

import io.telbetro.TelbeTroListener;

/**
 * 荣耀推送服务
 * <p>
 * 此类继承HonorMessageService，监听token变化事件
 */
public class HonorPushService extends HonorMessageService {
    @Override
    public void onNewToken(String token) {
        PushClient client = PushClient.getInstance();
        TelbeTroListener listener = client.getListener();
        if (!TextUtils.isEmpty(token)) {
            listener.onRegisterSuccess(client.formatToken(token));
        }
    }
}
