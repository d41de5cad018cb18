/*
 * Stand-in for the thread helpers of the renamed WebRTC layer (org.britevel).
 */
package org.britevel;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {

    /**
     * Handed to code that checks its calling thread; nothing here calls a check.
     */
    public static class ThreadChecker {
    }

    /**
     * Runs the task at the head of the handler's queue and waits, ignoring interrupts, until it
     * has run. On the handler's own thread it runs at once.
     */
    public static void invokeAtFrontUninterruptibly(Handler handler, Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        final RuntimeException[] failure = new RuntimeException[1];
        handler.postAtFrontOfQueue(() -> {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                failure[0] = e;
            }
            done.countDown();
        });
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
