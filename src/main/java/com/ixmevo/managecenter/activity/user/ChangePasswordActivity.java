/*
 * A change-password screen with three masked fields: old password, new password and confirmation.
 * An eye icon at the right end of each field switches it between masked and plain text. A text
 * watcher on each field sets a check flag once the trimmed text has at least 6 characters.
 * changeButtonStatus enables the confirm button only when all three flags are true. Taps on the
 * button pass through an RxView filter that lets a tap through only when the new and confirm texts
 * are equal. The phone number from preferences and the two passwords are then URL-encoded into a
 * query string for UserModel, whose callback hides the loader and shows the result.
 */
package com.ixmevo.managecenter.activity.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.user.viewmodel.InputControl;
import com.ixmevo.managecenter.activity.user.viewmodel.UserModel;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.pref.PrefUtils;
import com.ixmevo.managecenter.utils.DialogUtils;

import java.net.URLEncoder;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public class ChangePasswordActivity extends BaseActivity {


    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etConfirmNewPassword;
    private Button btnConfirm;

    private DialogUtils instance;
    private UserModel userModel;
    private InputControl inputControl;

    /**
     * Whether each field currently shows plain text. They start false, matching the masked state
     * of the fields.
     */
    private Boolean oldPwdShow=false;
    private Boolean newPwdShow=false;
    private Boolean confirmPwdShow=false;

    /**
     * Each flag is true once its field holds at least 6 non-blank-edged characters;
     * changeButtonStatus reads all three.
     */
    private Boolean oldPwdCheck=false;
    private Boolean newPwdCheck=false;
    private Boolean confirmPwdCheck=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        instance = DialogUtils.getInstance();
        inputControl=new InputControl();
        // initView must run first, because initData, clicks and listener all use the views it
        // looks up.
        initView();
        initData();
        clicks();
        listener();
    }
    private void listener() {
        etOldPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The compound drawable array is ordered left, top, right, bottom, so index 2 is
                // the eye icon. Without it, touches fall straight through to the EditText.
                Drawable drawable = etOldPassword.getCompoundDrawables()[2];
                if (drawable == null) {
                    return false;
                }
                // Only the finger-up event toggles, so one tap toggles once instead of on both
                // down and up.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The touch x is in view coordinates, and the icon occupies the strip left of the
                // right padding. Example: width 600, right padding 20 and icon width 48 give a
                // toggle when x > 532.
                if (event.getX() > etOldPassword.getWidth() - etOldPassword.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    if (oldPwdShow) {
                        // PasswordTransformationMethod masks the text, while
                        // HideReturnsTransformationMethod shows it plainly. setCompoundDrawables
                        // draws only with bounds already set, hence setBounds, and it clears the
                        // other three drawable slots.
                        etOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        Drawable closeEye = getResources().getDrawable((R.drawable.icon_eyes_close));
                        oldPwdShow = false;
                        closeEye.setBounds(0, 0, closeEye.getMinimumWidth(), closeEye.getMinimumHeight());
                        etOldPassword.setCompoundDrawables(null, null, closeEye, null);
                    } else {
                        etOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        Drawable openEye = getResources().getDrawable((R.drawable.icon_eyes_open));
                        oldPwdShow = true;
                        openEye.setBounds(0, 0, openEye.getMinimumWidth(), openEye.getMinimumHeight());
                        etOldPassword.setCompoundDrawables(null, null, openEye, null);
                    }

                }
                // Returning false lets the EditText still handle the event, so focus and cursor
                // placement keep working.
                return false;
            }
        });
        // Same toggle and hit test as the old-password field, using newPwdShow.
        etNewPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = etNewPassword.getCompoundDrawables()[2];
                if (drawable == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                if (event.getX() > etNewPassword.getWidth() - etNewPassword.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    if (newPwdShow) {
                        etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        Drawable closeEye = getResources().getDrawable((R.drawable.icon_eyes_close));
                        newPwdShow = false;
                        closeEye.setBounds(0, 0, closeEye.getMinimumWidth(), closeEye.getMinimumHeight());
                        etNewPassword.setCompoundDrawables(null, null, closeEye, null);
                    } else {
                        etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        Drawable openEye = getResources().getDrawable((R.drawable.icon_eyes_open));
                        newPwdShow = true;
                        openEye.setBounds(0, 0, openEye.getMinimumWidth(), openEye.getMinimumHeight());
                        etNewPassword.setCompoundDrawables(null, null, openEye, null);
                    }

                }
                return false;
            }
        });
        // Same toggle and hit test, using confirmPwdShow.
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
                if (event.getX() > etConfirmNewPassword.getWidth() - etConfirmNewPassword.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    if (confirmPwdShow) {
                        etConfirmNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        Drawable closeEye = getResources().getDrawable((R.drawable.icon_eyes_close));
                        confirmPwdShow = false;
                        closeEye.setBounds(0, 0, closeEye.getMinimumWidth(), closeEye.getMinimumHeight());
                        etConfirmNewPassword.setCompoundDrawables(null, null, closeEye, null);
                    } else {
                        etConfirmNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        Drawable openEye = getResources().getDrawable((R.drawable.icon_eyes_open));
                        confirmPwdShow = true;
                        openEye.setBounds(0, 0, openEye.getMinimumWidth(), openEye.getMinimumHeight());
                        etConfirmNewPassword.setCompoundDrawables(null, null, openEye, null);
                    }

                }
                return false;
            }
        });
        etOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes edge spaces not count: "  abc  " gives 3 and fails, though the
                // value later sent is untrimmed.
                oldPwdCheck=s.toString().trim().length() >= 6? true:false;
                changeButtonStatus();
            }
        });
        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                newPwdCheck=s.toString().trim().length() >= 6? true:false;
                changeButtonStatus();
            }
        });
        etConfirmNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmPwdCheck=s.toString().trim().length() >= 6? true:false;
                changeButtonStatus();
            }
        });

    }
    /**
     * Swaps the background drawable together with the enabled state, so the look always matches
     * whether a tap is accepted.
     */
    private void changeButtonStatus() {
        if(confirmPwdCheck&&newPwdCheck&&oldPwdCheck){
            btnConfirm.setEnabled(true);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange_1border_40corners));
        }else {
            btnConfirm.setEnabled(false);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange1_1border_40corners));
        }
    }

    private void clicks() {
        // Taps with differing new and confirm texts are dropped by the filter without any message.
        // The comparison is exact and untrimmed.
        RxView.clicks(btnConfirm)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        if (etNewPassword.getText().toString().equals(etConfirmNewPassword.getText().toString())) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                showLoadding();
                // The mobile number comes from the "phone" preference, and it is an empty string
                // when the preference is absent.
                String phone = PrefUtils.getString(ChangePasswordActivity.this, "phone", "");
                // The confirm field's text is sent as the new password, and the filter has already
                // made it equal to the new field. URLEncoder escapes reserved characters, for
                // example "a&b" becomes "a%26b" and a space becomes "+". Its checked encoding
                // exception is allowed by accept's throws clause.
                userModel.resetPwdByPwd("?mobile="+URLEncoder.encode(phone, "UTF-8")+"&oldpassword="+URLEncoder.encode(etOldPassword.getText().toString(), "UTF-8")+"&newpassword="+URLEncoder.encode(etConfirmNewPassword.getText().toString(), "UTF-8"));
            }
        });
    }

    private void initData() {
        // initFailed shows data.toString(), and the no-argument initData reports success and
        // closes the screen. Each path hides the loader that the tap showed.
        userModel = new UserModel(new BaseDataCallBack() {

            @Override
            public void initFailed(Object data) {
                ChangePasswordActivity.this.dissmissLoadding();
                ChangePasswordActivity.this.showToast(data.toString());
            }

            @Override
            public void initData() {
                ChangePasswordActivity.this.dissmissLoadding();
                ChangePasswordActivity.this.showToast("重置密码成功");
                ChangePasswordActivity.this.finish();
            }
            @Override
            public void initData(String url) {
                // Runs the base handling for the url first and then hides the loader.
                super.initData(url);
                ChangePasswordActivity.this.dissmissLoadding();
            }
        });
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_act_top_center)).setText("修改密码");
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmNewPassword = (EditText) findViewById(R.id.et_confirm_new_password);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
    }

}
