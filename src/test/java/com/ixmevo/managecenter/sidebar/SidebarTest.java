/*
 * Exercises the home side menu's three screens against the local server. The personal centre tests
 * show its profile fields and upload a new avatar picked from the device's images. The system
 * settings tests cover the push switches, a version check that downloads a newer package, a check
 * that finds none, a tap when the version request failed, and logout. About us shows the app name
 * and opens the company page. fromMenu signs in and opens one menu entry, and AccountTest reuses
 * it. settings adds the wait for the version answer that the settings tests depend on.
 */
package com.ixmevo.managecenter.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.alibaba.fastjson.JSON;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.ixmevo.managecenter.Harness;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.global.WebViewActivity;
import com.ixmevo.managecenter.activity.sidebar.AboutUsActivity;
import com.ixmevo.managecenter.activity.sidebar.PersonalCenterActivity;
import com.ixmevo.managecenter.activity.sidebar.SystemSettingActivity;
import com.ixmevo.managecenter.activity.user.LoginActivity;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.pref.PrefUtils;
import com.ixmevo.managecenter.user.LoginTest;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The home side menu: personal centre, system settings, about us. */
@RunWith(RobolectricTestRunner.class)
public class SidebarTest extends Harness {

    /** Signs in and opens this entry of the home screen's side menu. */
    public static <T extends Activity> T fromMenu(String account, String password, int entry, Class<T> screen) {
        // Signs in before the home screen starts, so home opens signed in. Clicking the entry's
        // view starts the screen, and next returns it.
        signIn(account, password);
        click(start(MainActivity.class), entry);
        return next(screen);
    }

    @Test
    public void personalCentreChangesTheAvatar() throws Exception {
        // as at a start of the app with this school stored (the image host is read once)
        Net.IMG_HOST = "http://127.0.0.1:" + server.httpPort();
        // The image picker lists this public DCIM folder, so an 8 by 8 PNG written here becomes
        // the only image it offers.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "me.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PersonalCenterActivity centre = fromMenu("admin01", "admin123", R.id.tv_personal_center, PersonalCenterActivity.class);
        assertEquals("个人资料", text(centre, R.id.tv_act_top_center));
        assertEquals("138****0001", text(centre, R.id.tv_phone));
        assertEquals("男", text(centre, R.id.tv_sex));
        assertEquals("王主任", text(centre, R.id.tv_real_name));
        assertEquals("admin01", text(centre, R.id.tv_user_name));
        click(centre, R.id.ll_picture);
        // The request intent is captured before the picker opens, so the picker's result can be
        // routed back with it.
        ShadowActivity.IntentForResult request = shadowOf(centre).getNextStartedActivityForResult();
        ImageSelectorActivity picker = next(ImageSelectorActivity.class);
        // The image list is taken as the second child of the picker's content root.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf((ListView) root.getChildAt(1)).performItemClick(0);
        // Picking row 0 finishes the picker with a result, which is passed to the centre's
        // onActivityResult here. That starts the upload.
        shadowOf(centre).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForToast("修改成功");
        String avatar = PrefUtils.getString(app(), "avatar", "");
        // The avatar stored in preferences must match the value the server now holds for admin01.
        assertEquals(avatar, JSON.parseObject(server.userState("admin01")).getString("avatar"));
        // the 8-pixel picked image (not the 64-pixel seed avatar), scaled to the 40-pixel view
        ImageView picture = centre.findViewById(R.id.iv_picture);
        // The image loads after the upload, so the test polls. The shadow bitmap's description
        // records the scale applied: 40 / 8 = 5.0 on each axis.
        waitFor("new avatar", () -> picture.getDrawable() instanceof RoundedBitmapDrawable
                && shadowOf(((RoundedBitmapDrawable) picture.getDrawable()).getBitmap()).getDescription().contains("scale=5.0 5.0"));
    }

    static SystemSettingActivity settings(String account, String password) {
        SystemSettingActivity settings = fromMenu(account, password, R.id.tv_system_setting, SystemSettingActivity.class);
        // 1.0.0 is the installed version name that the settings screen shows.
        assertEquals("1.0.0", text(settings, R.id.tv_version));
        // the version answer shows nothing until the tap
        waitFor("version", () -> ReflectionHelpers.getField(settings, "versionMassage") != null);
        return settings;
    }

    @Test
    public void settingsPushSwitches() {
        SystemSettingActivity settings = settings("student01", "stud1234");
        Switch alert = settings.findViewById(R.id.switch_alert);
        Switch order = settings.findViewById(R.id.switch_order);
        // The switches take their state from the server after the screen opens. student01 starts
        // with alert on and order off.
        waitFor("switches", () -> alert.isChecked());
        assertFalse(order.isChecked());
        // Flipping order is confirmed by a toast before alert is flipped, so the two requests do
        // not overlap.
        order.performClick();
        waitForToast("修改成功");
        alert.performClick();
        // The server stores switch states as the strings "0" and "1". Alert is now off and order
        // on.
        waitFor("both changed", () -> "0".equals(JSON.parseObject(server.userState("student01")).getString("switch_alert")));
        assertEquals("1", JSON.parseObject(server.userState("student01")).getString("switch_order"));
    }

    @Test
    public void settingsDownloadsANewerVersion() throws Exception {
        SystemSettingActivity settings = settings("admin01", "admin123");
        click(settings, R.id.ll_get_version);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the newer version's change notes, and its positive button starts the
        // download.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1. 新增设备使用日志筛选"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the started intent for the asserts below.
        Intent[] install = new Intent[1];
        // Polls the app's started activities until the installer intent appears, which happens
        // once the download finishes.
        waitFor("installer", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The intent's data points to the downloaded file, whose text is checked for the served
        // version code 2.
        String apk = new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8");
        assertTrue(apk.contains("version code 2"));
    }

    @Test
    public void settingsSaysLatestWhenNotNewer() {
        // Raising the installed versionCode to 2, the same code the server offers, makes the offer
        // not newer.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        click(settings("admin01", "admin123"), R.id.ll_get_version);
        waitForToast("已是最新版本");
    }

    /** With the version request failed, a tap on the version row does nothing (and does not crash). */
    @Test
    public void settingsVersionTapWithoutAnAnswer() {
        List<Throwable> crashes = new ArrayList<>();
        // Any error RxJava sends to its global handler is collected here instead of being thrown,
        // so the assert can check that none occurred.
        RxJavaPlugins.setErrorHandler(crashes::add);
        signIn("admin01", "admin123");
        MainActivity home = start(MainActivity.class);
        // The outage starts only after sign-in and the home screen have loaded, so only the
        // settings screen's requests fail.
        server.outage(true);
        try {
            click(home, R.id.tv_system_setting);
            SystemSettingActivity settings = next(SystemSettingActivity.class);
            waitForToast("网络异常");
            click(settings, R.id.ll_get_version);
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            server.outage(false);
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void settingsLogout() {
        SystemSettingActivity settings = settings("admin01", "admin123");
        click(settings, R.id.btn_exit);
        // Confirms logout in the dialog, which leads to the login screen.
        LoginTest.clickInDialog(R.id.bt_ok);
        next(LoginActivity.class);
        assertTrue(settings.isFinishing());
        // Logout clears the stored user id and token and unbinds the push account.
        assertEquals(-1, PrefUtils.getInt(app(), "id", -1));
        assertEquals("", PrefUtils.getString(app(), "token", ""));
        assertNull(app().getSharedPreferences("tpns_stub", 0).getString("account", null));
    }

    @Test
    public void aboutUs() {
        AboutUsActivity about = fromMenu("admin01", "admin123", R.id.tv_about_us, AboutUsActivity.class);
        assertEquals(app().getString(R.string.app_name), text(about, R.id.tv_name));
        assertEquals("version 1.0.0", text(about, R.id.tv_version));
        // The company page address arrives in preferences after the screen opens, so the tap waits
        // for it.
        waitFor("company page address", () -> !PrefUtils.getString(app(), "componyinfo", "").isEmpty());
        click(about, R.id.ll_enterprise);
        WebViewActivity web = next(WebViewActivity.class);
        assertEquals("企业信息", text(web, R.id.tv_act_top_center));
        // The web view loads the stored address, a page on the local server.
        assertEquals("http://127.0.0.1:" + server.httpPort() + "/pages/company.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
