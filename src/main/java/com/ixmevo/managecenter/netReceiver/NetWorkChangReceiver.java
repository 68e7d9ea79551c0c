/*
 * One static receiver listens for connectivity broadcasts and fans each change out to a static
 * observer list: onNetDisconnected when NetworkUtil reports NETWORK_NO, otherwise onNetConnected
 * with the type. registerReceiver attaches it through the application context, once per context.
 * unRegisterReceiver detaches it only after every observer has been removed, so observers should
 * be unregistered first.
 */
package com.ixmevo.managecenter.netReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络变化广播：通知所有注册的 NetStateChangeObserver
 */
public class NetWorkChangReceiver extends BroadcastReceiver {

    private static NetWorkChangReceiver receiver = new NetWorkChangReceiver();
    /**
     * The application context the receiver is registered on, or null when it is not registered.
     */
    private static Context registered;
    private static List<NetStateChangeObserver> observers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkType networkType = NetworkUtil.getNetworkType(context);
        // Iterates over a copy, so an observer that unregisters itself inside a callback does not
        // cause a ConcurrentModificationException.
        for (NetStateChangeObserver observer : new ArrayList<>(observers)) {
            if (networkType == NetworkType.NETWORK_NO) {
                observer.onNetDisconnected();
            } else {
                observer.onNetConnected(networkType);
            }
        }
    }

    public static void registerReceiver(Context context) {
        Context app = context.getApplicationContext();
        // Every activity yields the same application context, so repeated calls from different
        // screens register only once.
        if (registered != app) {
            app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = app;
        }
    }

    public static void unRegisterReceiver(Context context) {
        // Ignored while any observer remains, so the receiver keeps running for them.
        if (registered != null && observers.isEmpty()) {
            registered.unregisterReceiver(receiver);
            registered = null;
        }
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        // Rejects null and duplicates, so each observer is notified once per change.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void unRegisterObserver(NetStateChangeObserver observer) {
        observers.remove(observer);
    }
}
