/*
 * Tracks whether a Bluetooth headset is connected and turns SCO audio on or off for
 * AudioDeviceManager. start asks the adapter for the HEADSET profile proxy, which arrives later in
 * onServiceConnected. That callback keeps the first connected device and asks the manager to route
 * again, and onServiceDisconnected does the same after clearing it. stop closes the proxy and
 * forgets the headset, and a proxy that arrives after stop is closed at once. Lifecycle fields are
 * guarded by this object's lock, while headset and scoOn are volatile for reads from other
 * threads.
 */
package com.qiniu.droid.rtc.renderer.audio;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.qiniu.droid.rtc.utils.DeviceUtils;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.util.List;

/**
 * Follows the connected Bluetooth headset through the HEADSET profile proxy and switches SCO audio
 * for AudioDeviceManager, which re-routes on every change.
 */
public class BluetoothHeadsetManager implements BluetoothProfile.ServiceListener {
    private final Context context;
    private final AudioManager audioManager;
    private final AudioDeviceManager deviceManager;
    /**
     * Kept from start so stop and late callbacks close the proxy on the same adapter.
     */
    private BluetoothAdapter adapter;
    private BluetoothHeadset headsetProxy;
    /**
     * True only once getProfileProxy accepted the request; it stays false when permission is
     * missing, there is no adapter, or the request is refused.
     */
    private boolean started;
    /**
     * Last SCO state requested; it lets setScoOn skip repeated requests.
     */
    private volatile boolean scoOn;
    /**
     * The connected headset; null when none is connected.
     */
    public volatile BluetoothDevice headset;

    BluetoothHeadsetManager(Context context, AudioManager audioManager, AudioDeviceManager deviceManager) {
        this.context = context;
        this.audioManager = audioManager;
        this.deviceManager = deviceManager;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Needs BLUETOOTH_CONNECT from Android 12 on; without it no headset is followed.
     */
    synchronized void start() {
        if (started) {
            return;
        }
        // Without the permission on Android 12 and later, started stays false, so a later start
        // can try again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !DeviceUtils.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            RtcLogger.logWarning("No BLUETOOTH_CONNECT permission, bluetooth headset not followed");
            return;
        }
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The proxy is delivered later; until then headset stays null and routing ignores
        // Bluetooth.
        started = adapter != null && adapter.getProfileProxy(context, this, BluetoothProfile.HEADSET);
    }

    synchronized void stop() {
        if (!started) {
            return;
        }
        // SCO is switched off before the headset is forgotten.
        setScoOn(false);
        if (headsetProxy != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProxy);
            headsetProxy = null;
        }
        headset = null;
        // Once this is false, a proxy that still arrives is closed in onServiceConnected.
        started = false;
    }

    /**
     * Stops SCO audio, whoever started it, and lets the manager pick the route anew.
     */
    public void stopScoAudio() {
        // Unlike setScoOn, it acts even when scoOn is already false. The re-route then turns SCO
        // back on if a headset is still connected and the speakerphone is not chosen.
        scoOn = false;
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
        deviceManager.updateAudioRoute();
    }

    /**
     * Not synchronized; it is called by AudioDeviceManager under that manager's lock and by stop
     * under this one.
     */
    void setScoOn(boolean on) {
        if (on == scoOn) {
            return;
        }
        scoOn = on;
        // SCO is started before routing to it and unrouted before stopping, in mirrored order.
        if (on) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        synchronized (this) {
            // A proxy from a start that was later stopped is closed and ignored.
            if (!started) {
                adapter.closeProfileProxy(profile, proxy);
                return;
            }
            headsetProxy = (BluetoothHeadset) proxy;
            List<BluetoothDevice> devices = proxy.getConnectedDevices();
            // Only the first connected device is kept; with none connected, headset is null.
            headset = devices.isEmpty() ? null : devices.get(0);
        }
        // Called outside this lock, keeping the order manager-lock then this-lock that
        // updateAudioRoute uses through isStarted and start; holding this lock here could
        // deadlock.
        deviceManager.updateAudioRoute();
    }

    @Override
    public void onServiceDisconnected(int profile) {
        synchronized (this) {
            // Drops the proxy without closing it, and the headset counts as gone.
            headsetProxy = null;
            headset = null;
        }
        deviceManager.updateAudioRoute();
    }
}
