/*
 * Turns a notification-click broadcast into a launch of the app's main activity. The launch
 * carries the broadcast's extras plus a marker entry, so the opened activity can tell it came from
 * a click.
 */
package io.telbetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotificationClickReceiver extends BroadcastReceiver {
    private static final String TAG = "GNNativeReceiver";

    /**
     * Formats each extra as a line like "[id] = 5 (type: Integer)", and returns the text "null"
     * when there is no bundle.
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            sb.append("\n  [").append(key).append("] = ").append(value);
            if (value != null) {
                sb.append(" (type: ").append(value.getClass().getSimpleName()).append(")");
            }
        }
        return sb.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionMessage = "onReceive - Action: " + intent.getAction();
        String extrasMessage = "onReceive - Extras: " + bundleToString(intent.getExtras());
        // Only the click action is handled, and a click without extras is dropped without
        // launching anything.
        if (ACTION_CLICK.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras == null) return;

            extras.putString("g", "1");
            // 获取应用的默认启动 Intent
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP
                // clears activities above an existing instance of the launcher activity instead of
                // stacking a new one.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.putExtras(extras);
                context.startActivity(launchIntent);
                String startedMessage = "onReceive - Started Launcher Activity with extras: " + intent.getExtras();
            } else {
                Log.e(TAG, "No Launcher Activity found for package: " + context.getPackageName());
            }
        }
    }

    public static final String ACTION_CLICK = "io.telbetro.notification.CLICK";
}
