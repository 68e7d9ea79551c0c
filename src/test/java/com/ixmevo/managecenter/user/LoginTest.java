/*
 * Tests the login screen: choosing a school, a normal login, the forced password change on a first
 * login, the user agreement page and the input checks. loginScreen waits until startup has stored
 * the page addresses. login types the account and password and taps the button without waiting.
 * clickInDialog taps a view in the latest AlertDialog and runs the main looper, and other test
 * classes reuse it.
 */
package com.ixmevo.managecenter.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixmevo.managecenter.Harness;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.global.WebViewActivity;
import com.ixmevo.managecenter.activity.user.ChangePasswordActivity;
import com.ixmevo.managecenter.activity.user.LoginActivity;
import com.ixmevo.managecenter.activity.user.viewmodel.InputControl;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.pref.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** Choosing the school, logging in, the first-login password change and the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Harness {

    /** The login screen, once the school list and the page addresses have loaded. */
    static LoginActivity loginScreen() {
        LoginActivity login = start(LoginActivity.class);
        // user_protocal is one of the page addresses stored at startup, and its arrival marks
        // startup as done.
        waitFor("init", () -> !PrefUtils.getString(app(), "user_protocal", "").isEmpty());
        return login;
    }

    static void login(LoginActivity login, String account, String password) {
        type(login, R.id.et_phone_number, account);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_password_login);
    }

    public static void clickInDialog(int id) {
        // The click runs, and then idling the main looper runs anything it posted before the test
        // continues.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chooseSchoolPointsTheAppAtIt() {
        // An unreachable host means only the school choice can point the app at the server, which
        // is checked below.
        Net.PORT_HOST = "http://127.0.0.1:1";
        LoginActivity login = loginScreen();
        click(login, R.id.image_setting);
        ListView schools = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.lv_school);
        // The server lists two schools, and item 1 is the second.
        assertEquals(2, schools.getAdapter().getCount());
        shadowOf(schools).performItemClick(1);
        clickInDialog(R.id.bt_ok);
        assertEquals("青松职业技术学院", text(login, R.id.setting_text));
        // Choosing a school stores its id and TCP port and points PORT_HOST at the server's HTTP
        // port.
        assertEquals(2, PrefUtils.getInt(app(), "school_id", -1));
        assertEquals(server.tcpPort(), PrefUtils.getInt(app(), "tcp_net_port", -1));
        assertEquals("http://127.0.0.1:" + server.httpPort(), Net.PORT_HOST);
        login(login, "worker01", "work1234");
        next(MainActivity.class);
    }

    @Test
    public void loginStoresTheUserAndBindsPush() {
        chooseSchool();
        LoginActivity login = loginScreen();
        login(login, "admin01", "admin123");
        next(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(1, PrefUtils.getInt(app(), "id", -1));
        assertEquals(server.token("admin01"), PrefUtils.getString(app(), "token", ""));
        assertEquals("王主任", PrefUtils.getString(app(), "nickname", ""));
        // The push stub's account is the user id as a string, "1" for admin01.
        assertEquals("1", app().getSharedPreferences("tpns_stub", 0).getString("account", null));
    }

    @Test
    public void firstLoginMustChangeThePassword() {
        chooseSchool();
        LoginActivity login = loginScreen();
        login(login, "teacher01", "init123456");
        // The dialog's message view appears once the server's answer marks this as a first login.
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_message) != null);
        // No user id is stored yet, because a first login does not complete.
        assertEquals(-1, PrefUtils.getInt(app(), "id", -1));
        clickInDialog(R.id.bt_ok);
        // Tapping OK stores the token, so the change-password screen can call the API.
        assertEquals(server.token("teacher01"), PrefUtils.getString(app(), "token", ""));
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change, R.id.et_old_password, "init123456");
        type(change, R.id.et_new_password, "teach5678");
        type(change, R.id.et_confirm_new_password, "teach5678");
        click(change, R.id.btn_confirm);
        waitForToast("重置密码成功");
        assertTrue(change.isFinishing());
        login(login, "teacher01", "teach5678");
        next(MainActivity.class);
        // The normal login afterwards stores teacher01's id, 3.
        assertEquals(3, PrefUtils.getInt(app(), "id", -1));
    }

    @Test
    public void agreementOpensTheSchoolPage() {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_agreement);
        WebViewActivity web = next(WebViewActivity.class);
        assertEquals("用户协议", text(web, R.id.tv_act_top_center));
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The agreement page is loaded from HTML_PAGES_HOST.
        assertEquals(Net.HTML_PAGES_HOST + "/pages/agreement.html", url);
    }

    @Test
    public void loginRules() {
        LoginActivity login = loginScreen();
        login(login, "admin01", "admin123");
        // With no school chosen, login is refused with a prompt to choose one.
        waitForToast("请在左上角选择学校");
        chooseSchool();
        type(login, R.id.et_password, "admin123");
        type(login, R.id.et_phone_number, "ad01");
        // With the four-character account "ad01" the login button stays disabled.
        assertFalse(login.findViewById(R.id.btn_password_login).isEnabled());
        login(login, "admin_01", "admin123");
        // An account with an underscore is refused with the input-check message.
        waitForToast("请检查您输入的手机号/学号/工号");
        login(login, "admin01", "wrong123");
        waitForToast("账号或密码错误");
        // A wrong password leaves no user id stored.
        assertEquals(-1, PrefUtils.getInt(app(), "id", -1));
        // the input rules' mail check takes an ordinary address with a dot in its local part
        assertTrue(new InputControl().inPutEmail("li.ming@school.edu.cn"));
    }
}
