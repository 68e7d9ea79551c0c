/*
 * Network kinds, each carrying an integer status; the values skip 5, with unknown at 6 and no
 * network at 0.
 */
package com.ixmevo.managecenter.netReceiver;

public enum  NetworkType {
    NETWORK_WIFI(1),
    NETWORK_2G(2),
    NETWORK_3G(3),
    NETWORK_4G(4),
    NETWORK_UNKNOWN(6),
    /**
     * No network
     */
    NETWORK_NO(0);
    private Integer status;

    public Integer getStatus() {
        return status;
    }

    NetworkType(Integer status) {
        this.status = status;
    }
};
