/*
 * Reads this package's PackageInfo and application label from the PackageManager. The version
 * getters fall back to 0 and "" when the lookup throws NameNotFoundException.
 */
package com.ixmevo.managecenter.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 读取本应用的版本号、版本名和应用名
 */
public class PackageUtils {

    /**
     * Flag 0 asks for no extra package data. On failure it logs the stack trace and returns null,
     * which both version getters check.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 版本号（manifest 的 versionCode），取不到时为 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 版本名（manifest 的 versionName），取不到时为 ""
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 应用名（application 的 label）
     */
    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // loadLabel returns a CharSequence, and String.valueOf turns it into a String.
        return String.valueOf(applicationInfo.loadLabel(context.getPackageManager()));
    }
}
