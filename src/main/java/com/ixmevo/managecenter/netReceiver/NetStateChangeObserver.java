/*
 * Listener for the device losing its network or gaining one of a given type.
 */
package com.ixmevo.managecenter.netReceiver;

public interface NetStateChangeObserver {
    void onNetDisconnected();
    void onNetConnected(NetworkType networkType);
}
