/*
 * Stand-in for the shaded FirebaseApp, which no public registry serves. It keeps the context and
 * options and hands out one FirebaseMessaging bound to them.
 */
package shaded.google.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseApp {
    private final Context context;
    private final FirebaseOptions options;
    private FirebaseMessaging messaging;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Repeat calls give new apps; Firebase throws IllegalStateException instead.
     */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        return new FirebaseApp(context.getApplicationContext(), options);
    }

    public synchronized <T> T get(Class<T> type) {
        if (type != FirebaseMessaging.class) {
            throw new IllegalArgumentException("No component " + type.getName());
        }
        if (messaging == null) {
            messaging = new FirebaseMessaging(context, options);
        }
        return type.cast(messaging);
    }
}
