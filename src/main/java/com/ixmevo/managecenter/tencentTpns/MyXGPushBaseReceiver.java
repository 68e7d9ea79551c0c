/*
 * Handles push callbacks from the Tencent push SDK receiver base class, where every callback
 * except notification clicks is left empty. When a notification is clicked, it brings MainActivity
 * to the front. It then passes the notification's custom content to listeners in the same process
 * through a local broadcast. A notification that is deleted is recognised, but nothing is done for
 * it.
 */
package com.ixmevo.managecenter.tencentTpns;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmevo.managecenter.activity.MainActivity;
import com.tencent.android.tpush.NotificationAction;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MyXGPushBaseReceiver extends XGPushBaseReceiver {

    public MyXGPushBaseReceiver() {

    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }

    @Override
    public void onSetAccountResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteAccountResult(Context context, int i, String s) {

    }

    @Override
    public void onSetAttributeResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteAttributeResult(Context context, int i, String s) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {

    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        // The SDK may pass null arguments, and starting an activity or sending a broadcast needs
        // both of them.
        if (context == null || xgPushClickedResult == null) {
            return;
        }
        Log.e("www", xgPushClickedResult.toString());
        //获取自定义内容
        String customContent = xgPushClickedResult.getCustomContent();
        if (xgPushClickedResult.getActionType() == NotificationAction.clicked.getType()) {
            //通知在通知栏被点击处理逻辑
            Log.e("getActionType", xgPushClickedResult.getActionType() + "");
            Intent toIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is required because a receiver's context is not an activity; CLEAR_TOP
            // reuses an existing MainActivity and finishes the activities above it.
            toIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toIntent);
            // The activity is started first, so a listener registered in MainActivity can be in
            // place for the broadcast that follows.
            processCustomMessage(context, customContent);
        } else if (xgPushClickedResult.getActionType() == NotificationAction.delete.getType()) {
            //通知被清除逻辑
        }
    }


    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {

    }

    @Override
    public void onUnregisterResult(Context context, int i) {

    }

    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {

    }

    /**
     * Only receivers registered through LocalBroadcastManager for action "111" get this broadcast.
     * customContent is put under "KEY_MESSAGE" as given, even when it is null.
     */
    private void processCustomMessage(Context context, String customContent) {
        Intent intent = new Intent();
        intent.setAction("111");
        intent.putExtra("KEY_MESSAGE", customContent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
