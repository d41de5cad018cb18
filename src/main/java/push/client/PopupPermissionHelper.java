package push.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

public final class PopupPermissionHelper {
    private PopupPermissionHelper() {
    }

    /**
     * Opens the "display over other apps" settings page of this app unless it is already granted;
     * that permission is what lets an app open windows while it is in the background.
     */
    public static void requestPermission(Activity activity) {
        // Already granted: no settings page is opened.
        if (Settings.canDrawOverlays(activity)) {
            return;
        }
        // The "package:" URI opens this app's own entry rather than the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("GNClient", "No settings page for the overlay permission", e);
        }
    }
}
