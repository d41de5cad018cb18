/*
 * Stand-in for the network monitor of the renamed WebRTC layer (org.britevel). startMonitoring
 * tells every observer the current connection type at once, then again on each connectivity
 * broadcast whose type differs; stopMonitoring unregisters.
 */
package org.britevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {

    public interface NetworkObserver {
        void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType);
    }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private final List<NetworkObserver> observers = new ArrayList<>();
    private Context context;
    private BroadcastReceiver receiver;
    private NetworkMonitorAutoDetect.ConnectionType currentType;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void addObserver(NetworkObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    /**
     * A second start is ignored and a single stopMonitoring ends monitoring, unlike WebRTC, which
     * counts start calls and stops only when each one has been matched by a stop.
     */
    public synchronized void startMonitoring(Context ctx) {
        if (receiver != null) {
            return;
        }
        context = ctx.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                update(false);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        update(true);
    }

    public synchronized void stopMonitoring() {
        if (receiver == null) {
            return;
        }
        context.unregisterReceiver(receiver);
        receiver = null;
        currentType = null;
    }

    private void update(boolean always) {
        NetworkMonitorAutoDetect.ConnectionType type;
        synchronized (this) {
            if (receiver == null) {
                return;
            }
            type = NetworkMonitorAutoDetect.getCurrentConnectionType(context);
            if (!always && type == currentType) {
                return;
            }
            currentType = type;
        }
        List<NetworkObserver> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        for (NetworkObserver observer : copy) {
            observer.onConnectionTypeChanged(type);
        }
    }
}
