package com.ixmevo.managecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixmevo.managecenter.activity.user.LoginActivity;
import com.ixmevo.managecenter.global.AppManager;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.pref.PrefUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app's screens against the stand-in backend, started fresh for each test class. The two
 * fixed addresses of the code reach it through the JVM proxy settings, the school's own address
 * is its loopback address.
 */
public abstract class Harness {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreens() {
        AppManager.getAppManager().AppExit(app());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores what choosing school 1 in the login screen stores, and points the app at it as that choice does. */
    protected static void chooseSchool() {
        PrefUtils.putString(app(), "school_name", "第一实验学校");
        PrefUtils.putInt(app(), "school_id", 1);
        PrefUtils.putString(app(), "net_host", "127.0.0.1");
        PrefUtils.putInt(app(), "net_port", server.httpPort());
        PrefUtils.putString(app(), "tcp_net_host", "127.0.0.1");
        PrefUtils.putInt(app(), "tcp_net_port", server.tcpPort());
        Net.PORT_HOST = "http://127.0.0.1:" + server.httpPort();
    }

    /** Logs in through the login screen, which stores the user and opens the home screen (waits for this login, not an earlier one). */
    protected static void signIn(String account, String password) {
        PrefUtils.putInt(app(), "id", -1);
        chooseSchool();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone_number, account);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_password_login);
        waitFor("login", () -> PrefUtils.getInt(app(), "id", -1) != -1);
        shadowOf(app()).clearNextStartedActivities();
    }

    /** Idles the main looper until the condition holds (the network answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    /** Waits for the screen the app starts next, checks its class, and opens it with the app's own intent. */
    protected static <T extends Activity> T next(Class<T> screen) {
        Intent[] intent = new Intent[1];
        waitFor("a started screen", () -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertNotNull(intent[0].getComponent());
        assertEquals(screen.getName(), intent[0].getComponent().getClassName());
        return start(screen, intent[0]);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a loading dialog shows. */
    protected static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.spin_kit) != null) {
                return true;
            }
        }
        return false;
    }

    /** A pull down (dy > 0) or up (dy < 0) on a pull-to-refresh view, released. */
    protected static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float y = dy > 0 ? 10 : 400;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view under root that shows exactly this text. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pulls the list down while the school's server is out of reach: the failed refresh ends, it does not spin on. */
    protected static void failedRefreshEnds(View refresh) {
        // an earlier pull settles first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        refresh.findViewById(R.id.pull_scrollview).scrollTo(0, 0);
        server.outage(true);
        try {
            drag(refresh, 300);
            waitFor("the failed refresh to end", () -> withText(refresh, "刷新失败") != null);
        } finally {
            server.outage(false);
        }
    }

    /** A request to the stand-in made elsewhere (another phone), as that user; returns its answer. */
    protected static JSONObject post(String token, String path, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(buf);
        }
        JSONObject answer = JSONObject.parseObject(buf.toString("UTF-8"));
        assertTrue(answer.toJSONString(), answer.getIntValue("code") == 1);
        return answer;
    }

    /** A token of this user signed in on another phone. */
    protected static String otherPhone(String account, String password) throws Exception {
        return post(null, "/api/user/login", "account", account, "password", password)
                .getJSONObject("data").getJSONObject("userinfo").getString("token");
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
