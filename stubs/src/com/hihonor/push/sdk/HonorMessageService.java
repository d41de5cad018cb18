/*
 * Stand-in for the Honor push SDK's message service, which no public registry serves. The vendor's
 * runtime calls onNewToken; the stand-in has no runtime, so only a caller of its own does.
 */
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
