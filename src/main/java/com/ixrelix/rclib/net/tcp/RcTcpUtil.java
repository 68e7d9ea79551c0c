/*
 * Keeps a process-wide list of read listeners, with each listener added once.
 */
package com.ixrelix.rclib.net.tcp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * tcp 消息监听的注册表
 */
public class RcTcpUtil {

    /**
     * Copy-on-write, so callers can iterate it while listeners add or remove themselves.
     */
    public static List<RcTcpReadListener> listReadListener = new CopyOnWriteArrayList<>();

    public static void addReadListener(RcTcpReadListener listener) {
        if (!listReadListener.contains(listener)) {
            listReadListener.add(listener);
        }
    }

    public static void removeReadListener(RcTcpReadListener listener) {
        listReadListener.remove(listener);
    }
}
