/*
 * Covers the forgotten-password reset from the login screen, changing the password with the old
 * one, and rebinding the account's phone. Each SMS code is read back from the server with smsCode,
 * keyed by phone and event. typeCode waits for the code screen's send, checks its masked phone
 * hint and types the code. Each flow ends by signing in or logging in with the changed password or
 * phone.
 */
package com.ixmevo.managecenter.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixmevo.managecenter.Harness;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.sidebar.PersonalCenterActivity;
import com.ixmevo.managecenter.activity.user.ChangePasswordActivity;
import com.ixmevo.managecenter.activity.user.LoginActivity;
import com.ixmevo.managecenter.activity.user.NewPasswordCheckActivity;
import com.ixmevo.managecenter.activity.user.PhoneVerificationActivity;
import com.ixmevo.managecenter.activity.user.ReplacePhoneActivity;
import com.ixmevo.managecenter.activity.user.VerificationCodeActivity;
import com.ixmevo.managecenter.activity.user.VerifyPhoneNumberActivity;
import com.ixmevo.managecenter.sidebar.SidebarTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** Forgot password, change password and change phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Harness {

    /**
     * Signs in and opens the personal centre from the side menu.
     */
    static PersonalCenterActivity personalCentre(String account, String password) {
        return SidebarTest.fromMenu(account, password, R.id.tv_personal_center, PersonalCenterActivity.class);
    }

    /** Waits for the code screen's SMS, then types the code the server sent into its VerifyCode box. */
    static void typeCode(VerificationCodeActivity screen, String phone, String event) {
        // The countdown appears once the send request has returned, so the server holds a code for
        // this phone and event.
        waitFor("code sent", () -> screen.findViewById(R.id.tv_countdown).getVisibility() == View.VISIBLE);
        // The hint masks the middle digits: for "13800000002", substring(0, 3) and substring(7)
        // give "138****0002".
        assertEquals("短信已发送至 " + phone.substring(0, 3) + "****" + phone.substring(7), text(screen, R.id.tv_phone_hint));
        ViewGroup box = screen.findViewById(R.id.verify_code_view);
        // Every EditText child in the verify box gets the whole code. The screen moves on by
        // itself with no confirm click.
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof EditText) {
                ((EditText) box.getChildAt(i)).setText(server.smsCode(phone, event));
            }
        }
    }

    @Test
    public void forgotPasswordBySms() {
        chooseSchool();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_password);
        PhoneVerificationActivity phone = next(PhoneVerificationActivity.class);
        type(phone, R.id.et_phone_number, "13700000000");
        click(phone, R.id.btn_confirm);
        // An unregistered number is refused and the screen stays open, so the same field is
        // retyped.
        waitForToast("该手机号未注册");
        type(phone, R.id.et_phone_number, "13800000002");
        click(phone, R.id.btn_confirm);
        VerificationCodeActivity code = next(VerificationCodeActivity.class);
        // The reset code is sent under the event "resetpwd".
        typeCode(code, "13800000002", "resetpwd");
        NewPasswordCheckActivity check = next(NewPasswordCheckActivity.class);
        type(check, R.id.et_new_password, "newpass99");
        type(check, R.id.et_confirm_new_password, "newpass98");
        click(check, R.id.btn_confirm);
        // the two passwords differ; the message shows neither
        waitForToast("请检查您输入的密码");
        type(check, R.id.et_confirm_new_password, "newpass99");
        click(check, R.id.btn_confirm);
        waitForToast("密码修改成功");
        // A successful reset finishes all three screens, leaving the login screen on top.
        for (Activity a : new Activity[]{phone, code, check}) {
            assertTrue(a.isFinishing());
        }
        // The reset number belongs to student01, who now logs in with the new password.
        LoginTest.login(login, "student01", "newpass99");
        next(MainActivity.class);
    }

    @Test
    public void changePasswordWithTheOldOne() {
        PersonalCenterActivity centre = personalCentre("admin01", "admin123");
        click(centre, R.id.ll_change_password);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        assertEquals("修改密码", text(change, R.id.tv_act_top_center));
        type(change, R.id.et_old_password, "admin999");
        type(change, R.id.et_new_password, "admin456");
        type(change, R.id.et_confirm_new_password, "admin456");
        click(change, R.id.btn_confirm);
        // The wrong old password is refused, and the same new passwords stay typed for the retry.
        waitForToast("原密码错误");
        type(change, R.id.et_old_password, "admin123");
        click(change, R.id.btn_confirm);
        waitForToast("重置密码成功");
        assertTrue(change.isFinishing());
        // Signs in again with the new password.
        signIn("admin01", "admin456");
    }

    @Test
    public void changeTheBoundPhone() {
        PersonalCenterActivity centre = personalCentre("worker01", "work1234");
        click(centre, R.id.ll_phone);
        VerifyPhoneNumberActivity verify = next(VerifyPhoneNumberActivity.class);
        // worker01's bound phone is shown masked, with the same three-and-four pattern.
        assertEquals("139****0004", text(verify, R.id.tv_phone_number));
        click(verify, R.id.btn_send_code);
        // Checking the current phone uses the same "resetpwd" event as the forgotten-password
        // flow.
        typeCode(next(VerificationCodeActivity.class), "13900000004", "resetpwd");
        ReplacePhoneActivity replace = next(ReplacePhoneActivity.class);
        type(replace, R.id.et_phone_number, "13900000099");
        click(replace, R.id.tv_send_code);
        // The new phone's code is sent under "changemobile", and no code screen is involved, so
        // the test waits on the server.
        waitFor("code sent", () -> server.smsCode("13900000099", "changemobile") != null);
        type(replace, R.id.et_code, server.smsCode("13900000099", "changemobile"));
        click(replace, R.id.btn_reset_phone);
        waitForToast("手机号更换成功");
        assertTrue(replace.isFinishing() && verify.isFinishing());
        // back on the personal centre, which comes to the front again
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(centre);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(centre);
        assertEquals("139****0099", text(centre, R.id.tv_phone));
        // The new phone now works as the account name with the unchanged password.
        signIn("13900000099", "work1234");
    }
}
