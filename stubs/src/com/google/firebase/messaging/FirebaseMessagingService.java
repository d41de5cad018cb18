/*
 * Stand-in for the Firebase messaging service as the shaded SDK gives it (new-token hook named
 * c(String)). The Firebase runtime calls the hook; the stand-in has no runtime, so only a caller of
 * its own does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void c(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
