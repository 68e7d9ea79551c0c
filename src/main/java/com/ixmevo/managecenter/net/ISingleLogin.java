/*
 * Listener that SingleLoginManager notifies when a request is answered with HTTP 401.
 */
package com.ixmevo.managecenter.net;

public interface ISingleLogin {
    public void singleLoginBack();
}
