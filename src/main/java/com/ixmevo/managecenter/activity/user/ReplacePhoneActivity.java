/*
 * Lets a user replace their phone number: request a code for a new number, enter the
 * four-character code, then submit both. Two models carry the network results. sendSms's callback
 * starts a 60-second countdown on the send-code label, and userModel's callback stores the new
 * number in preferences and calls appManager.popToActivity with PersonalCenterActivity. The submit
 * button is enabled only when the number has 11 characters and the code has 4. The countdown timer
 * is shared between the sendSms callback and onDestroy, which cancels it.
 */
package com.ixmevo.managecenter.activity.user;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.sidebar.PersonalCenterActivity;
import com.ixmevo.managecenter.activity.user.viewmodel.InputControl;
import com.ixmevo.managecenter.activity.user.viewmodel.SendSms;
import com.ixmevo.managecenter.activity.user.viewmodel.UserModel;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.pref.PrefUtils;
import com.ixmevo.managecenter.utils.DialogUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * 更换手机号页
 *
 */

public class ReplacePhoneActivity extends BaseActivity {
    private EditText etPhoneNumber;
    private EditText etCode;
    private TextView tvSendCode;
    private Button btnResetPhone;
    private SendSms sendSms;
    private UserModel userModel;
    private CountDownTimer countDownTimer;

    private DialogUtils instance;
    private InputControl inputControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_phone);

        inputControl = new InputControl();
        instance = DialogUtils.getInstance();
        initView();
        // initView runs first because initData's callbacks, clicks and listener all use the views
        // it looks up. The models are created before the click streams are subscribed.
        initData();
        clicks();
        listener();
    }

    private void initData() {
        sendSms = new SendSms(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                // Turning off clickability blocks repeat sends while the countdown runs; onFinish
                // turns it back on.
                tvSendCode.setClickable(false);
                countDownTimer = new CountDownTimer(60*1000,1000) {
                    @Override
                    public void onTick(long l) {
                        // Integer division shows whole seconds left, so a tick at 59,400 ms
                        // displays 59s.
                        tvSendCode.setText(l/1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        tvSendCode.setClickable(true);
                        tvSendCode.setText("获取验证码");
                    }
                };
                countDownTimer.start();
            }

            @Override
            public void initFailed(Object msg) {
                dissmissLoadding();
                showToast(msg.toString());
            }
        });

        userModel = new UserModel(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                showToast("手机号更换成功");
                // The number saved under the preference key phone is the field's text at the
                // moment the success response arrives.
                PrefUtils.putString(ReplacePhoneActivity.this, "phone", etPhoneNumber.getText().toString());
                appManager.popToActivity(PersonalCenterActivity.class);
            }

            @Override
            public void initFailed(Object msg) {
                dissmissLoadding();
                showToast(msg.toString());
            }
        });
    }

    private void listener() {
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both watchers apply the same rule, since either field may be edited last:
                // exactly 11 characters in the phone field and exactly 4 in the code field,
                // counted without trimming. A 4-character code with a 10-digit number keeps the
                // button disabled.
                if (editable.toString().length() == 11 && etCode.getText().toString().length() == 4){
                    btnResetPhone.setEnabled(true);
                    btnResetPhone.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange_0border_40corners));
                    return;
                }
                btnResetPhone.setEnabled(false);
                btnResetPhone.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange1_0border_40corners));
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirror of the phone watcher, checking this field for 4 characters and the phone
                // field for 11.
                if (editable.toString().length() == 4 && etPhoneNumber.getText().toString().length() == 11){
                    btnResetPhone.setEnabled(true);
                    btnResetPhone.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange_0border_40corners));
                    return;
                }
                btnResetPhone.setEnabled(false);
                btnResetPhone.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange1_0border_40corners));
            }
        });
    }

    private void clicks() {
        //确定重置按钮点击事件
        RxView.clicks(btnResetPhone)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // No filter guards this click, so the watchers' enable state is what keeps
                        // short input from reaching changeMobile. The loading dialog is dismissed
                        // by either userModel branch.
                        showLoadding();
                        // Phone and code are URL-encoded before being joined into the query
                        // string.
                        userModel.changeMobile("?mobile=" + Uri.encode(etPhoneNumber.getText().toString()) +
                                "&captcha=" + Uri.encode(etCode.getText().toString()));
                    }
                });

        //发送验证码点击事件
        RxView.clicks(tvSendCode)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        // The number is trimmed before isMobileNO checks it. A failed check shows
                        // a toast and drops the click, so no request or loading dialog starts.
                        boolean mobileNO = inputControl.isMobileNO(etPhoneNumber.getText().toString().trim());
                        if (!mobileNO){
                            showToast("请检查手机号码");
                        }
                        return mobileNO;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showLoadding();
                        // The fixed event=changemobile parameter is sent with the encoded number.
                        // The countdown starts only from the sendSms success callback, not here.
                        sendSms.sendSms("?mobile=" + Uri.encode(etPhoneNumber.getText().toString()) +
                                "&event=changemobile");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer stays null until a code has been sent successfully. Cancelling it stops onTick
        // and onFinish from touching the label after the screen is destroyed.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }

    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_act_top_center)).setText("更换手机号");
        etPhoneNumber = findViewById(R.id.et_phone_number);
        etCode = findViewById(R.id.et_code);
        tvSendCode = findViewById(R.id.tv_send_code);
        btnResetPhone = findViewById(R.id.btn_reset_phone);
    }
}
