/*
 * Launcher of the example under Robolectric, the Android host here. It does the host's part only:
 * an OPPO device whose app carries the OPPO push meta-data (as the package manager would hand it
 * over from the manifest), then builds ExampleActivity and runs the main looper until it is done.
 * Run: mvn -q test -Dtest=ExampleMain -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.qiniu.droid.rtc.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the whole example as one test. It fails only if done is still unset after 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // MANUFACTURER is a static final field, so reflection sets it. This must happen before the
        // activity is built.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        Bundle metaData = new Bundle();
        metaData.putString("io.telbetro.oppo.app_id", "x30001234");
        metaData.putString("io.telbetro.oppo.app_key", "example-app-key");
        metaData.putString("io.telbetro.oppo.app_secret", "example-app-secret");
        // Placed on the package info before the activity exists, so meta-data read during the run
        // holds these keys.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 10_000;
        // Each pass runs the work posted to the main looper. The 10 ms sleep lets other threads
        // advance between passes.
        while (!activity.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the example did not finish", activity.done);
    }
}
