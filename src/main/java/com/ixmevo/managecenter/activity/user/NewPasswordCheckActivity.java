/*
 * Second step of a password change: the user types a new password twice, and it is submitted with
 * the phone number and captcha passed in by the previous screen. onCreate wires the views, builds
 * a UserModel whose callback reports the result, installs the touch and text listeners, then
 * subscribes to confirm clicks. The confirm button is enabled only while both fields hold at least
 * six characters after trimming. Each click then passes three ordered checks before resetPsd is
 * called with a URL-encoded query. Each field has its own eye icon that flips between masked and
 * plain text.
 */
package com.ixmevo.managecenter.activity.user;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.user.viewmodel.InputControl;
import com.ixmevo.managecenter.activity.user.viewmodel.UserModel;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.DialogUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * 更改密码2 -- 更改密码
 */

public class NewPasswordCheckActivity extends BaseActivity {
    private Button btnConfirm;
    private EditText etNewPassword;
    private EditText etConfirmNewPassword;
    private String phone;
    private String captcha;
    /**
     * Visibility flags for the two fields; false means the text is masked and the closed-eye icon
     * applies. Each is read and flipped only by its own field's touch listener.
     */
    private Boolean pwdConfirmNewPasswordShow = false;
    private Boolean pwdNewPasswordShow = false;
    private UserModel userModel;

    private DialogUtils instance;
    private InputControl inputControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ll_act_top).setBackgroundColor(getResources().getColor(R.color.white));
        ((ImageView) findViewById(R.id.iv_act_top_left)).setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        setContentView(R.layout.activity_new_password_check);

        instance = DialogUtils.getInstance();
        inputControl = new InputControl();
        // initView must run first, because the listeners and the click chain use btnConfirm and
        // both EditTexts, and the confirm subscriber reads phone and captcha set there. initData
        // runs before clicks so userModel exists before any click can reach the subscriber.
        initView();
        initData();
        listener();
        clicks();
    }

    private void initData() {
        userModel = new UserModel(new BaseDataCallBack() {
            // initData branch: hides the loading dialog started in the click subscriber, confirms
            // with a toast and calls appManager.popToActivity with LoginActivity.
            @Override
            public void initData() {
                dissmissLoadding();
                showToast("密码修改成功");
                appManager.popToActivity(LoginActivity.class);
            }

            // initFailed branch: hides the loading dialog and shows msg's toString() as a toast.
            @Override
            public void initFailed(Object msg) {
                dissmissLoadding();
                showToast(msg.toString());
            }
        });
    }


    private void listener() {
        etNewPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Index 2 of getCompoundDrawables() is the right-hand drawable. With no icon set
                // there is no tap zone, so the touch is left to the EditText.
                Drawable drawable = etNewPassword.getCompoundDrawables()[2];
                if (drawable == null) {
                    return false;
                }
                // Only the finger-up event toggles, so one tap flips visibility once rather than
                // on both down and up.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Hit test for the icon: a tap counts only if it lands to the right of width minus
                // right padding minus icon width. For example, width 600, padding 20 and a 48 px
                // icon give a zone of x greater than 532.
                if (event.getX() > etNewPassword.getWidth()- etNewPassword.getPaddingRight()
                        - drawable.getIntrinsicWidth()){
                    Drawable eyeIcon;
                    if (pwdNewPasswordShow) {
                        etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        eyeIcon = getResources().getDrawable(R.drawable.icon_eyes_close);
                        pwdNewPasswordShow = false;
                    }else {
                        // HideReturnsTransformationMethod shows the characters as typed, which is
                        // the unmasked state.
                        etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        eyeIcon = getResources().getDrawable(R.drawable.icon_eyes_open);
                        pwdNewPasswordShow = true;
                    }
                    // setCompoundDrawables draws using the drawable's own bounds, so they are set
                    // first; without them the new icon would have an empty size.
                    eyeIcon.setBounds(0, 0, eyeIcon.getMinimumWidth(), eyeIcon.getMinimumHeight());
                    etNewPassword.setCompoundDrawables(null, null, eyeIcon, null);
                }

                // Returning false lets the EditText still process the event, so focus and cursor
                // placement keep working when the icon is tapped.
                return false;
            }
        });

        // Same eye toggle as above, using its own flag pwdConfirmNewPasswordShow.
        etConfirmNewPassword.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = etConfirmNewPassword.getCompoundDrawables()[2];
                if (drawable == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                if (event.getX() > etConfirmNewPassword.getWidth() - etConfirmNewPassword.getPaddingRight()
                    - drawable.getIntrinsicWidth()){
                    Drawable eyeIcon;
                    if (pwdConfirmNewPasswordShow) {
                        etConfirmNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        eyeIcon = getResources().getDrawable(R.drawable.icon_eyes_close);
                        pwdConfirmNewPasswordShow = false;
                    }else {
                        etConfirmNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        eyeIcon = getResources().getDrawable(R.drawable.icon_eyes_open);
                        pwdConfirmNewPasswordShow = true;
                    }
                    eyeIcon.setBounds(0, 0, eyeIcon.getMinimumWidth(), eyeIcon.getMinimumHeight());
                    etConfirmNewPassword.setCompoundDrawables(null, null, eyeIcon, null);
                }

                return false;
            }
        });



        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each watcher checks its own text and the other field's, because either field may
                // be edited last. Lengths are taken after trim, so blanks at the ends don't count.
                // "abc123" with "abc12" leaves the button disabled, while two six-character
                // entries enable it and switch to the active background.
                if (editable.toString().trim().length() >= 6 &&
                        etConfirmNewPassword.getText().toString().trim().length() >= 6){
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange_1border_40corners));
                }else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange1_1border_40corners));
                }
            }
        });


        etConfirmNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirror of the new-password watcher with the roles of the two fields swapped.
                if (editable.toString().trim().length() >= 6 &&
                        etNewPassword.getText().toString().trim().length() >= 6){
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange_1border_40corners));
                }else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange1_1border_40corners));
                }
            }
        });
    }

    /**
     * Each click runs the filters in order. The first one that fails shows its toast and drops the
     * click, so later checks and the request are skipped.
     */
    private void clicks() {
        RxView.clicks(btnConfirm)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        // Passes only when inputControl.CheckoutLoginNumber accepts the
                        // new-password field.
                        if (inputControl.CheckoutLoginNumber(etNewPassword)){
                            return true;
                        }
                        showToast("请输入验证码");
                        return false;
                    }
                })
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        if (inputControl.CheckoutLoginNumber(etConfirmNewPassword)){
                            return true;
                        }
                        showToast("请输入验证码");
                        return false;
                    }
                })
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        // The two entries must match exactly as typed, without trimming, so
                        // "abc123 " and "abc123" are rejected even though both enable the button.
                        if (etConfirmNewPassword.getText().toString().equals(etNewPassword.getText().toString())){
                            return true;
                        }
                        showToast("请检查您输入的密码");
                        return false;
                    }
                })
                .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The loading dialog shown here is dismissed by either callback branch of
                // userModel.
                showLoadding();
                // Each value goes through Uri.encode so that characters such as & or = in the
                // password cannot split the query string. The confirm field's text is sent as the
                // new password.
                userModel.resetPsd("?mobile=" + Uri.encode(phone) +
                        "&newpassword=" + Uri.encode(etConfirmNewPassword.getText().toString()) +
                        "&captcha=" + Uri.encode(captcha));
            }
        });
    }

    private void initView() {
        btnConfirm = findViewById(R.id.btn_confirm);
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmNewPassword = findViewById(R.id.et_confirm_new_password);

        findViewById(R.id.ll_act_top).setBackgroundColor(getResources().getColor(R.color.white));
        ((ImageView) findViewById(R.id.iv_act_top_left)).setImageDrawable(getResources().getDrawable(R.drawable.icon_return));

        // Phone and captcha come from the launching intent's extras under the keys phone and
        // captcha and are sent on unchanged with the new password.
        phone = getIntent().getStringExtra("phone");
        captcha = getIntent().getStringExtra("captcha");
    }
}
