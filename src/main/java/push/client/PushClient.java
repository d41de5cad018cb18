package push.client;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import io.telbetro.NotificationClickReceiver;
import io.telbetro.TelbeTroListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the push clients that GN chooses from. GN sets {@link #context} before it asks
 * isSupported() and getAppId(), and installs the chosen client as the shared instance.
 */
public abstract class PushClient {
    /**
     * Creating a channel that already exists does not add a second one, so it is created again
     * before each notification.
     */
    private static final String NOTIFICATION_CHANNEL = "telbetro_local";
    /**
     * Starts at the epoch second of class load. Each notification takes the next value as both its
     * id and its PendingIntent request code.
     */
    private static final AtomicInteger NEXT_NOTIFICATION_ID = new AtomicInteger((int) (System.currentTimeMillis() / 1000));
    /**
     * volatile, so a client set on one thread is seen by getInstance on another.
     */
    private static volatile PushClient instance;

    public Context context;
    /**
     * volatile for the same reason: register and the vendor callbacks may run on different
     * threads.
     */
    private volatile TelbeTroListener listener;

    public static PushClient getInstance() {
        return instance;
    }

    public static void setInstance(PushClient client) {
        instance = client;
    }

    /**
     * Stores the listener that token callbacks and services report to; subclasses call this first.
     */
    public void register(TelbeTroListener listener) {
        this.listener = listener;
    }

    public TelbeTroListener getListener() {
        return listener;
    }

    /**
     * Prefixes the vendor token with its channel so a server knows which service delivers to it.
     */
    public String formatToken(String token) {
        // A null or empty token is returned unchanged. Otherwise "abc" on VIVO becomes "VIVO:abc".
        return TextUtils.isEmpty(token) ? token : getChannel().name() + ":" + token;
    }

    public abstract PushChannel getChannel();

    /**
     * By default a device is supported when its manufacturer is the channel's name.
     */
    public boolean isSupported() {
        // Compared ignoring case, e.g. a manufacturer "vivo" matches VIVO. Channels whose name
        // differs from the manufacturer override this.
        return getChannel().name().equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Null or empty when the app has not configured this client.
     */
    public abstract String getAppId();

    /**
     * The meta-data value as text, or null when it is absent.
     */
    protected String readMetaData(String key) {
        Object value = readMeta(key);
        // Any stored type becomes text, e.g. an integer 123 becomes "123".
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The meta-data value when it is an integer, otherwise null.
     */
    protected Integer readMetaValue(String key) {
        Object value = readMeta(key);
        // A numeric string is not parsed; only a value stored as Integer is returned.
        return value instanceof Integer ? (Integer) value : null;
    }

    private Object readMeta(String key) {
        try {
            // An absent meta-data bundle, an absent key and an unknown package all give null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Sends the launcher badge broadcast with the count; null counts as 0.
     */
    public void setBadge(Number count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // A non-integer count is truncated by intValue, e.g. 3.7 becomes 3.
        intent.putExtra("badge_count", count == null ? 0 : count.intValue());
        intent.putExtra("badge_count_package_name", context.getPackageName());
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name is added only when the app has a launch activity with a component.
        if (launchIntent != null && launchIntent.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }

    /**
     * Removes this app's notifications and its badge.
     */
    public void clear() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // cancelAll does not reset the badge, so a count of 0 is sent as well.
        setBadge(0);
    }

    /**
     * Posts a notification with the json's "title" and "content". Its tap broadcasts
     * NotificationClickReceiver.ACTION_CLICK with the json's "payload" (an object or a string) in
     * the "data" extra, which the receiver hands to the launcher activity.
     */
    public void createLocalNotification(JSONObject json) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from Android 8.0 (O); before that, the builder takes no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Object payload = json.get("payload");
        // A string payload passes as is. Anything else is serialised to JSON, and a missing one
        // becomes "{}".
        String data = payload instanceof String ? (String) payload : JSON.toJSONString(payload == null ? new JSONObject() : payload);
        // setClass makes the broadcast explicit, so only NotificationClickReceiver receives it.
        Intent click = new Intent(NotificationClickReceiver.ACTION_CLICK).setClass(context, NotificationClickReceiver.class).putExtra("data", data);
        // A distinct request code per notification keeps FLAG_UPDATE_CURRENT from overwriting the
        // "data" extra of an earlier notification that is still shown.
        int id = NEXT_NOTIFICATION_ID.incrementAndGet();
        int icon = context.getApplicationInfo().icon;
        // Falls back to a platform icon when the app has none (icon 0). FLAG_IMMUTABLE is required
        // for PendingIntents from Android 12.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(json.getString("title"))
                .setContentText(json.getString("content"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }

    /**
     * The payload of a notification tap: the keys of the "data" extra when it is a JSON object
     * (otherwise the text under "data"), and the "g" mark of NotificationClickReceiver. Both
     * extras are removed, so a payload is returned once; without one the result is empty.
     */
    public JSONObject getIntentData(Activity activity) {
        JSONObject result = new JSONObject();
        Intent intent = activity.getIntent();
        String data = intent == null ? null : intent.getStringExtra("data");
        // No intent or no "data" extra gives an empty object, and no extra is removed.
        if (data == null) {
            return result;
        }
        try {
            JSONObject json = JSONObject.parseObject(data);
            // parseObject can return null. The result then holds only "g", if present.
            if (json != null) {
                result.putAll(json);
            }
        } catch (JSONException e) {
            // Text that fails to parse is kept whole under "data".
            result.put("data", data);
        }
        if (intent.hasExtra("g")) {
            result.put("g", intent.getStringExtra("g"));
        }
        intent.removeExtra("data");
        intent.removeExtra("g");
        return result;
    }

    /**
     * Plays the app's raw sound resource of that name, or the default notification sound when the
     * app has none.
     */
    public void playSound(String sound) {
        // An empty name skips the lookup. getIdentifier gives 0 when no raw resource has that
        // name.
        int resId = TextUtils.isEmpty(sound) ? 0 : context.getResources().getIdentifier(sound, "raw", context.getPackageName());
        Uri uri = resId != 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + resId) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        // getRingtone can return null for a URI it cannot play.
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
