/*
 * Stand-in for the Tencent TPNS push SDK (not served by any registry). There is no push service
 * here: the bound account and a device token are kept in the app's own preferences, and callbacks
 * are answered at once. Notifications reach the app as the intents XGPushBaseReceiver reads.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

    static final String PREFS = "tpns_stub";

    public enum AccountType {
        UNKNOWN(0);

        private final int value;

        AccountType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Registers the device and answers its token. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = prefs(context).getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("token", token).commit();
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    /** Replaces every bound account with this one. */
    public static void clearAndAppendAccount(Context context, String account, int accountType, XGIOperateCallback callback) {
        prefs(context).edit().putString("account", account).putInt("account_type", accountType).commit();
        if (callback != null) {
            callback.onSuccess(account, 0);
        }
    }

    /** Unbinds the account; an account that is not bound fails. */
    public static void delAccount(Context context, String account, XGIOperateCallback callback) {
        SharedPreferences sp = prefs(context);
        if (account != null && account.equals(sp.getString("account", null))) {
            sp.edit().remove("account").remove("account_type").commit();
            if (callback != null) {
                callback.onSuccess(account, 0);
            }
        } else if (callback != null) {
            callback.onFail(account, -1, "account not bound");
        }
    }
}
