/*
 * Stores itself in a static field before super.onCreate, so getInstance returns this object even
 * during the base class startup, and then initializes the update utility.
 */
package com.ixmevo.managecenter.global;

import android.content.Context;

import com.ixrelix.rclib.app.RcLibApplication;

import update.UpdateAppUtils;

/**
 * 应用入口：rclib 的 RcLibApplication 在这里启动 tcp 连接和心跳
 */
public class MyApplication extends RcLibApplication {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        UpdateAppUtils.init(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Returns the application context, not this object.
     */
    public Context getContext() {
        return getApplicationContext();
    }
}
