package io.telbetro.client.other;

import push.client.PushChannel;
import push.client.PushClient;

import io.telbetro.TelbeTroListener;

/**
 * The last resort when no other client applies: it is supported everywhere and reports that the
 * device has no push service.
 */
public class OtherPushProvider extends PushClient {
    @Override
    public void register(TelbeTroListener callback) {
        super.register(callback);
        // Always fails with 400: no token is ever produced on this channel.
        callback.onRegisterFailed(400, "No supported push service on this device.");
    }

    @Override
    public PushChannel getChannel() {
        return PushChannel.OTHER;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getAppId() {
        // Never empty, unlike the vendor clients' meta-data ids, so this client never counts as
        // unconfigured.
        return context.getPackageName();
    }
}
