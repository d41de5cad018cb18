/*
 * Selects one vendor push client for the device and sends later push calls to it. A static list
 * fixes the order in which clients are tried. register walks that list, gives each client the
 * context, and installs the first one that reports support and has a non-empty app id as the
 * shared PushClient instance. Apart from the popup permission request, the static methods then
 * delegate to that instance, so register must run first. clearAll, createLocalNotification and
 * playSound do not check for a missing instance.
 */
package io.telbetro;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import push.client.PopupPermissionHelper;
import push.client.PushClient;

import com.alibaba.fastjson.JSONObject;

import io.telbetro.client.fcm.FcmClient;
import io.telbetro.client.honor.HonorClient;
import io.telbetro.client.huawei.HuaweiPushProvider;
import io.telbetro.client.meizu.MeizuPushProvider;
import io.telbetro.client.mi.MiPushProvider;
import io.telbetro.client.oppo.OppoClient;
import io.telbetro.client.other.OtherPushProvider;
import io.telbetro.client.vivo.VivoPushProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * TelbeTro 离线推送入口类，OPPO、小米、华为、荣耀、vivo、魅族、FCM等系统的离线推送功能都由该类提供。
 *
 */

public class GN {
    /**
     * The order here is the selection priority used by register: a client earlier in the list wins
     * whenever it is supported and configured.
     */
    private static List<PushClient> clients;

    static {
        // 按优先级初始化所有Client
        clients = new ArrayList<>();
        clients.add(new OppoClient());
        clients.add(new MiPushProvider());
        clients.add(new HuaweiPushProvider());
        clients.add(new HonorClient());
        clients.add(new VivoPushProvider());
        clients.add(new MeizuPushProvider());
        clients.add(new FcmClient());
        clients.add(new OtherPushProvider());
    }

    public static void setBadge(Number count) {
        if (PushClient.getInstance() != null) {
            PushClient.getInstance().setBadge(count);
        }
    }

    public static void clearAll() {
        PushClient.getInstance().clear();
    }

    public static void createLocalNotification(JSONObject json) {
        PushClient.getInstance().createLocalNotification(json);
    }

    public static JSONObject getIntentData(Activity activity) {
        if (PushClient.getInstance() == null) {
            return new JSONObject();
        }
        return PushClient.getInstance().getIntentData(activity);
    }

    /**
     * 弹出"允许后台弹出界面"权限申请窗口。
     *
     * @param activity
     */
    public static void requestPopupBackgroundPermission(Activity activity) {
        PopupPermissionHelper.requestPermission(activity);
    }

    /**
     * 播放指定的提示音。
     *
     * @param sound 提示音标识
     */
    public static void playSound(String sound) {
        PushClient.getInstance().playSound(sound);
    }

    public static void register(Context context, TelbeTroListener callback) {
        PushClient pushClient = PushClient.getInstance();
        if (pushClient == null) {
            for (PushClient client : clients) {
                // The context is set before isSupported is called because checks such as the FCM
                // one read it.
                client.context = context;
                if (client.isSupported()) {
                    // A supported client without an app id is skipped, so a later client in the
                    // list can take over. If no client qualifies, nothing is installed and the
                    // callback is never invoked.
                    if (!TextUtils.isEmpty(client.getAppId())) {
                        String tag = "GNClient:" + client.getChannel().name();
                        PushClient.setInstance(client);
                        client.register(callback);
                        return;
                    }
                } else {
                    String errorMessage = "GNClient:" + client.getChannel().name() + " not support";
                }
            }
        } else {
            pushClient.register(callback);
        }
    }
}
