/*
 * Keeps a process-wide static stack of activities so code can find the top one, unwind to a given
 * screen, or finish them all. Activities appear here only when pushed through addActivity.
 */
package com.ixmevo.managecenter.global;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {

    private static Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * Lazily creates the singleton; it holds no state of its own, because the stack is static.
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加 Activity 到栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 当前 Activity（栈顶）
     */
    public Activity currentActivity() {
        // Checks for empty first because lastElement would throw on an empty stack.
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 结束指定的 Activity 并移出栈
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removes the activity even if it is already finishing, so the stack keeps no stale
            // entry.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定 Activity 之上的所有 Activity
     */
    public void popToActivity(Class<?> cls) {
        // Walks from the top down and stops at the topmost instance of cls, which stays open; if
        // no activity matches, every one is finished and removed.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                break;
            }
            activityStack.remove(i);
            activity.finish();
        }
    }

    /**
     * 退出应用
     */
    public void AppExit(Context context) {
        // Finishes from top to bottom, then empties the stack; the context argument is not used.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            activityStack.get(i).finish();
        }
        activityStack.clear();
    }
}
