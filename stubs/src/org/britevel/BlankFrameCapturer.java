/*
 * Stand-in helper of the renamed WebRTC layer (org.britevel) shared by the camera and screen
 * capturer stand-ins: once started it delivers blank frames of the asked size at the asked rate
 * on the capture thread (the SurfaceTextureHelper's), paced by its own timer thread.
 */
package org.britevel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

abstract class BlankFrameCapturer implements VideoCapturer {
    protected Handler handler;
    protected CapturerObserver observer;
    protected volatile boolean running;
    protected int width;
    protected int height;
    protected int framerate;
    private ScheduledExecutorService pump;

    /**
     * Called on the capture thread before the first frame; may change the format.
     */
    void onStarting() {
    }

    /**
     * Called on the capture thread for each frame while running.
     */
    abstract void deliverFrame(long timestampNs);

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                           CapturerObserver capturerObserver) {
        handler = surfaceTextureHelper.getHandler();
        if (observer == null) {
            observer = capturerObserver;
        }
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        handler.post(() -> {
            if (running) {
                return;
            }
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            onStarting();
            running = true;
            observer.onCapturerStarted(true);
            startPump();
        });
    }

    private void startPump() {
        pump = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "BlankFrames");
            thread.setDaemon(true);
            return thread;
        });
        pump.scheduleAtFixedRate(() -> handler.post(() -> {
            if (running) {
                deliverFrame(System.nanoTime());
            }
        }), 0, 1000000 / Math.max(1, framerate), TimeUnit.MICROSECONDS);
    }

    /**
     * Stops in order after the tasks already posted and waits for it; on the capture thread it
     * stops at once.
     */
    @Override
    public void stopCapture() throws InterruptedException {
        if (handler == null) {
            return;
        }
        FutureTask<Boolean> stop = new FutureTask<>(() -> {
            if (!running) {
                return false;
            }
            running = false;
            pump.shutdownNow();
            observer.onCapturerStoppedInCapturerThread();
            return true;
        });
        if (Looper.myLooper() == handler.getLooper()) {
            stop.run();
        } else if (!handler.post(stop)) {
            return;
        }
        try {
            if (stop.get()) {
                observer.onCapturerStopped();
            }
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        handler.post(() -> {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            if (running) {
                pump.shutdownNow();
                startPump();
            }
        });
    }

    @Override
    public void dispose() {
        running = false;
        if (pump != null) {
            pump.shutdownNow();
        }
    }
}
