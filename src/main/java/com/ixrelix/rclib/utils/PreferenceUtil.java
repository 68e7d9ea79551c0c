/*
 * Reads and writes the private "rclib" SharedPreferences through the application singleton.
 * Missing keys give null for strings and 0 for ints. Writes use commit(), which saves
 * synchronously and blocks the calling thread until the write finishes.
 */
package com.ixrelix.rclib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrelix.rclib.app.RcLibApplication;

/**
 * rclib 自己的配置（保存最后一次连接成功的 tcp 服务器地址）
 */
public class PreferenceUtil {

    private static final String NAME = "rclib";

    private static SharedPreferences getSp() {
        return RcLibApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存时返回 null
     */
    public static String getString(String key) {
        return getSp().getString(key, null);
    }

    public static int getInt(String key) {
        return getSp().getInt(key, 0);
    }

    public static void putString(String key, String value) {
        getSp().edit().putString(key, value).commit();
    }

    public static void putInt(String key, int value) {
        getSp().edit().putInt(key, value).commit();
    }
}
