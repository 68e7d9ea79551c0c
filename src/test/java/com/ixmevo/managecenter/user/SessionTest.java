/*
 * Robolectric tests of the app's session handling against the local stub server that the tests
 * share through Harness. A login made outside the app replaces the stored token, so the home
 * screen's requests get 401, show the forced-logout dialog and clear the stored session. Further
 * tests cover a 401 that arrives after the same request was already answered, losing the network,
 * push registration and a tapped notification, and the refresh of an expired token. request and
 * forcedLogoutShown are the helpers the tests poll and call.
 */
package com.ixmevo.managecenter.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;
import com.ixmevo.managecenter.Harness;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.massage.MassageActivity;
import com.ixmevo.managecenter.activity.user.LoginActivity;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.NetworkManager;
import com.ixmevo.managecenter.net.NetworkManagerCallback;
import com.ixmevo.managecenter.net.NetworkTypeEnum;
import com.ixmevo.managecenter.pref.PrefUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Forced logout, network lost, push registration and a tapped notification, token refresh. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends Harness {

    /** A request made outside the app (another device), answered with its body. */
    static String request(String path, String token) throws Exception {
        // No request method is set, so this is a GET to the server's loopback HTTP port; unlike
        // the app, it sends no token header at all when token is null.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + path).openConnection();
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token; getInputStream throws for a 4xx or 5xx answer, so only successful
            // bodies come back.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Used as a waitFor predicate, so it must not throw: the instanceof check makes a dialog
     * without a TextView dialog_message count as false instead of failing the cast.
     */
    static boolean forcedLogoutShown() {
        return ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_message) instanceof TextView
                && "您的账号已在其他设备登录，请重新登录".equals(((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .getWindow().findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void loginElsewhereForcesLogout() throws Exception {
        signIn("student01", "stud1234");
        // The second login for the same account gives out a new token, so the token stored by
        // signIn is answered with 401 from then on.
        request("/api/user/login?account=student01&password=stud1234", null);
        start(MainActivity.class);
        // 首页的几个请求都得到 401，先到的那个弹出强制下线对话框
        waitFor("the forced logout dialog", SessionTest::forcedLogoutShown);
        LoginTest.clickInDialog(R.id.bt_ok);
        // Confirming the dialog must clear the stored id (default -1 when absent), the token and
        // the push stub's bound account before the login screen follows.
        assertEquals(-1, PrefUtils.getInt(app(), "id", -1));
        assertEquals("", PrefUtils.getString(app(), "token", ""));
        assertNull(app().getSharedPreferences("tpns_stub", 0).getString("account", null));
        next(LoginActivity.class);
    }

    /** A 401 for a request whose callback an answer to the same address already used still forces the logout. */
    @Test
    public void a401AfterTheSameRequestWasAnsweredForcesLogout() throws Exception {
        signIn("student01", "stud1234");
        // stale is the token from signIn; the second login below replaces it, so only fresh is
        // answered with 1.
        String stale = PrefUtils.getString(app(), "token", "");
        String fresh = otherPhone("student01", "stud1234");
        start(MassageActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> answers = new ArrayList<>();
        NetworkManagerCallback callback = new NetworkManagerCallback() {
            @Override
            public void success(Object data) {
                answers.add("ok");
            }

            @Override
            public void failed(Object msg) {
                answers.add(msg);
            }
        };
        // The first request goes out with the valid token, and its success adds "ok".
        PrefUtils.putString(app(), "token", fresh);
        NetworkManager.getInstance().requetData(callback, NetworkTypeEnum.GET, new Net().CENTER);
        // its answer waits on the main thread while the same request goes out with the replaced token
        long end = System.currentTimeMillis() + 15000;
        // Waits until the answer is posted to the main looper without running it; the 15-second
        // deadline turns a missing answer into a failure instead of a hang.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        Thread.sleep(300);
        // The same URL and callback are sent again, now with the replaced token, so this answer is
        // a 401 while the earlier success is still queued.
        PrefUtils.putString(app(), "token", stale);
        NetworkManager.getInstance().requetData(callback, NetworkTypeEnum.GET, new Net().CENTER);
        waitFor("the forced logout dialog", SessionTest::forcedLogoutShown);
        // Exactly one "ok": the 401 goes to the forced-logout dialog instead of to failed, and the
        // queued success is delivered once.
        assertEquals(Arrays.asList("ok"), answers);
    }

    @Test
    public void lostNetworkIsShown() {
        LoginActivity login = start(LoginActivity.class);
        // A null active network reads as no connection; the broadcast makes the app's connectivity
        // receiver check it again.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForToast("请连接网络");
        // The toast's context must be the visible LoginActivity, not the application; Toast keeps
        // it in the private mContext field, which is read through reflection.
        assertSame(login, ReflectionHelpers.getField(ShadowToast.getLatestToast(), "mContext"));
    }

    @Test
    public void homeRegistersPushAndOpensMessagesOnATap() {
        signIn("admin01", "admin123");
        start(MainActivity.class);
        // The device token that the push stub stored at home start; the server's user state must
        // end up with the same value.
        String token = app().getSharedPreferences("tpns_stub", 0).getString("token", null);
        // the server keeps an earlier test's registration of admin01 until this one replaces it
        waitFor("push registration", () -> token.equals(JSONPath.eval(JSON.parseObject(server.userState("admin01")), "$.push_regist.device_token")));
        // Imitates the push SDK's feedback broadcast for a clicked notification whose custom
        // content has type "1".
        app().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app().getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, "clicked").putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":\"1\"}"));
        // the running home screen opens the messages on the receiver's "111"; the newest start comes first
        next(MassageActivity.class);
        MainActivity again = next(MainActivity.class);
        // assertEquals on the whole flag word, so the relaunched home screen must carry exactly
        // CLEAR_TOP and NEW_TASK and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, again.getIntent().getFlags());
    }

    @Test
    public void homeRefreshesAnExpiredToken() throws Exception {
        signIn("admin01", "admin123");
        String old = PrefUtils.getString(app(), "token", "");
        // expiretime is kept in seconds, so this marks the token as expired one minute ago.
        PrefUtils.putInt(app(), "expiretime", (int) (System.currentTimeMillis() / 1000) - 60);
        start(MainActivity.class);
        waitFor("new token", () -> !old.equals(PrefUtils.getString(app(), "token", "")));
        assertTrue(PrefUtils.getInt(app(), "expiretime", 0) > System.currentTimeMillis() / 1000);
        String fresh = PrefUtils.getString(app(), "token", "");
        assertNotEquals(old, fresh);
        // The server itself must accept the refreshed token: the profile answer has to name
        // admin01.
        assertTrue(request("/api/user/index", fresh).contains("\"admin01\""));
    }
}
