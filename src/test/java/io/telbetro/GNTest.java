/*
 * Runs push registration and local notifications end to end under Robolectric. Each test fakes the
 * device maker and the app's meta-data, calls GN.register and waits for the listener's first
 * answer. It then drives the chosen push client, a notification tap, the badge, sound or the
 * permission screen. Answers land in got as "MAKER:token" or "failed:code", so the tests compare
 * plain strings. The @After step clears the PushClient instance and the Play services
 * availability, so no client or FCM state carries into the next test.
 */
package io.telbetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

import io.telbetro.client.fcm.FcmFirebaseMessagingService;
import io.telbetro.client.honor.HonorPushService;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import push.client.PushClient;
import shaded.google.android.gms.common.GoogleApiAvailability;

@RunWith(RobolectricTestRunner.class)
public class GNTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener; a copy-on-write list keeps adds made on whatever thread a callback
     * runs on visible to the asserting thread.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    /**
     * Released by the first answer only; later answers count down a latch already at zero and
     * change nothing, so they must be checked through got.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    private final TelbeTroListener listener = new TelbeTroListener() {
        @Override
        public void onRegisterSuccess(String token) {
            got.add(token);
            answered.countDown();
        }

        @Override
        public void onRegisterFailed(int errorCode, String error) {
            got.add("failed:" + errorCode);
            answered.countDown();
        }
    };

    /**
     * Runs after each test: without it the PushClient instance from one test would serve the next.
     * It also puts back the non-zero code 1, under which FCM is not picked, so the 0 set by the
     * FCM test does not leak.
     */
    @After
    public void reset() {
        PushClient.setInstance(null);
        GoogleApiAvailability.getInstance().setResultCode(1);
    }

    /** Registers on a device of that maker whose app has the meta-data given as key, value pairs. */
    private void register(String maker, Object... meta) throws InterruptedException {
        // MANUFACTURER is a static final field, so it is set by reflection; the value steers which
        // maker's client registration tries.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        Bundle bundle = new Bundle();
        // Pairs are read two at a time: an Integer value goes in with putInt and any other value
        // is cast to String, so another type throws ClassCastException and an odd count runs past
        // the end of the array.
        for (int i = 0; i < meta.length; i += 2) {
            if (meta[i + 1] instanceof Integer) bundle.putInt((String) meta[i], (Integer) meta[i + 1]);
            else bundle.putString((String) meta[i], (String) meta[i + 1]);
        }
        // Replaces the app's meta-data in Robolectric's package table, so the registration code
        // sees these keys as the app's meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = bundle;
        GN.register(app, listener);
        // Waits at most 5 seconds for the first success or failure; a timeout fails the test.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void registerTakesFirstSupportedClientWithAppId() throws Exception {
        register("OPPO", "io.telbetro.oppo.app_id", "x3001", "io.telbetro.oppo.app_key", "k", "io.telbetro.oppo.app_secret", "s");
        assertTrue(got.get(0), got.get(0).matches("OPPO:.+"));
        // This second call is not awaited, so the check below needs the repeat registration to
        // answer before it returns, and with the same token.
        GN.register(app, listener);
        assertEquals(got.get(0), got.get(1));
    }

    @Test
    public void clientWithoutAppIdIsSkippedThenFcmRegistersRefreshesAndReadsIntent() throws Exception {
        // Code 0 marks Play services as available; the maker is OPPO but no OPPO app id is given,
        // so the OPPO client is passed over and FCM answers.
        GoogleApiAvailability.getInstance().setResultCode(0);
        register("OPPO", "io.telbetro.fcm.project_id", "p", "io.telbetro.fcm.app_id", "a", "io.telbetro.fcm.current_key", "k");
        assertTrue(got.get(0), got.get(0).matches("FCM:.+"));
        // Calling c with t1 on the service feeds a new FCM token, which must arrive as the second
        // answer.
        Robolectric.setupService(FcmFirebaseMessagingService.class).c("t1");
        assertEquals("FCM:t1", got.get(1));
        // The data extra is the text null: the first read yields only the _intent_flags key and
        // the second read is empty, so intent data can be read only once.
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("data", "null")).get();
        assertEquals(Set.of("_intent_flags"), GN.getIntentData(activity).keySet());
        assertTrue(GN.getIntentData(activity).isEmpty());
    }

    @Test
    public void honorTokenRefreshReachesListener() throws Exception {
        // The app id is given as an Integer, so it is stored with putInt.
        register("HONOR", "com.hihonor.push.app_id", 104);
        assertTrue(got.get(0), got.get(0).matches("HONOR:.+"));
        HonorPushService service = Robolectric.setupService(HonorPushService.class);
        // The empty token must be dropped: the exact list check below allows only the first token
        // and HONOR:t2.
        service.onNewToken("");
        service.onNewToken("t2");
        assertEquals(List.of(got.get(0), "HONOR:t2"), got);
    }

    /**
     * Makes Activity the app's MAIN/LAUNCHER entry, so a notification tap or click has an activity
     * to start.
     */
    private void launcher() {
        ComponentName main = new ComponentName(app, Activity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void notificationTapOpensLauncherWithPayloadOnce() throws Exception {
        launcher();
        // With no meta-data and FCM unavailable, registration fails with 400, yet the local
        // notification below must still be posted and opened.
        register("Google");
        assertEquals("failed:400", got.get(0));
        GN.createLocalNotification(JSONObject.parseObject("{title:'T',content:'C',payload:{k:'v'}}"));
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // Sends the tap's PendingIntent; idling the main looper lets the queued work run before
        // the started activity is read.
        posted.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(Activity.class, started).get();
        JSONObject data = GN.getIntentData(activity);
        assertEquals("v", data.get("k"));
        // Besides the payload's keys, data from a notification tap carries g set to "1".
        assertEquals("1", data.get("g"));
        assertTrue(GN.getIntentData(activity).isEmpty());
    }

    @Test
    public void clickWithoutExtrasOrOtherActionStartsNothing() {
        launcher();
        // Both calls must start nothing: a click action with no data extra, and a data extra under
        // another action.
        new NotificationClickReceiver().onReceive(app, new Intent(NotificationClickReceiver.ACTION_CLICK));
        new NotificationClickReceiver().onReceive(app, new Intent("other").putExtra("data", "{}"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void badgeClearSoundAndPopupPermission() throws Exception {
        launcher();
        register("Google");
        GN.createLocalNotification(JSONObject.parseObject("{title:'T'}"));
        GN.setBadge(3);
        // setBadge sends a broadcast carrying badge_count; clearAll removes every posted
        // notification and sends a second broadcast with 0.
        assertEquals(3, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("badge_count", -1));
        GN.clearAll();
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertEquals(0, shadowOf(app).getBroadcastIntents().get(1).getIntExtra("badge_count", -1));
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Collects each player's shadow as it is created; the provider gives default media info
        // for any source, so the player can be prepared and started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // the ringer is audible, so the sound is played
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        GN.playSound("ding");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The popup request must start the overlay permission settings screen from the given
        // activity.
        GN.requestPopupBackgroundPermission(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
