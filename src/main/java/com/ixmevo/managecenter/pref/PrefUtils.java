/*
 * Static helpers that read and write booleans, strings and ints in one private SharedPreferences
 * file named by config, fetching the preferences from the given Context on each call. Writes use
 * commit, so they are saved synchronously before the method returns, and the success flag is
 * dropped.
 */
package com.ixmevo.managecenter.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    /**
     * Public and mutable: changing it sends all later reads and writes to another file, while
     * values written earlier stay in the old one.
     */
    public static String config = "controlsConfig";


    public static void putBoolean(Context context, String key, boolean b) {
        SharedPreferences sp = context.getSharedPreferences(config, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, b).commit();  //返回值 表示是否保存成功
    }

    /**
     * A key stored with another type, such as a string read through getBoolean, throws
     * ClassCastException instead of returning defValue.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(config, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(config, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    /**
     * Returns defValue when the key is absent; NetworkManager reads the token key through this
     * method.
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(config, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(config, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(config, Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }
    /**
     * Removing a key that is not stored leaves the file unchanged.
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(config, Context.MODE_PRIVATE);
        sp.edit().remove(key).commit();
    }
}
