/*
 * Outcome of a NetworkManager request, delivered on the main thread.
 */
package com.ixmevo.managecenter.net;

public interface NetworkManagerCallback {
    void success(Object data);
    void failed(Object msg);
}
