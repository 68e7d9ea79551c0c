/*
 * Stand-in for the Tencent TPNS push SDK's receiver. There is no push service: onReceive turns the
 * stand-in's own intent (ACTION_FEEDBACK, declared for the app's receiver in its manifest) for a
 * tapped or cleared notification into the callback the app overrides.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.stub.FEEDBACK";
    /** ACTION_FEEDBACK extras: what happened ("clicked", "deleted") and the notification's data. */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (!ACTION_FEEDBACK.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        if ("clicked".equals(type)) {
            onNotificationClickedResult(context, new XGPushClickedResult(title, custom, NotificationAction.clicked.getType()));
        } else if ("deleted".equals(type)) {
            onNotificationClickedResult(context, new XGPushClickedResult(title, custom, NotificationAction.delete.getType()));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
}
