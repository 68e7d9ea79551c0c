/*
 * Passes the tag and message straight to android.util.Log.e.
 */
package com.ixrelix.rclib.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
