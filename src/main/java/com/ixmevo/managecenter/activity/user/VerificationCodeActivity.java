/*
 * Drives SMS code entry: on creation it requests a code for the phone and event passed in the
 * intent, then shows a 60-second countdown before the resend button comes back. When the code view
 * reports a full entry, the code is checked on the server through the same SendSms object. That
 * object's single callback tells the two replies apart by overload: initData() after a send,
 * initData(String) after a successful check. A passed check opens the next screen chosen by the
 * "type" extra, and any failure dismisses the loading dialog and shows the server's message as a
 * toast.
 */
package com.ixmevo.managecenter.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.user.viewmodel.SendSms;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.DialogUtils;
import com.ixmevo.managecenter.utils.verifyCodeView.VerifyCode;

import io.reactivex.functions.Consumer;

public class VerificationCodeActivity extends BaseActivity {
    private TextView tvCountdown;
    private Button btnGetCode;
    private TextView tvPhoneHint;
    private CountDownTimer timer;
    private VerifyCode verifyCode;
    private SendSms sendSms;
    private String phone, codeType;
    /**
     * Code last submitted for checking; kept so the reset-password screen can receive it as
     * "captcha" once the check succeeds.
     */
    private String editCode;
    private DialogUtils instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.findViewById(R.id.ll_act_top).setBackgroundColor(getResources().getColor(R.color.white));
        ((ImageView) findViewById(R.id.iv_act_top_left)).setImageDrawable(getResources().getDrawable(R.drawable.icon_return));
        setContentView(R.layout.activity_verification_code);
        instance = DialogUtils.getInstance();
        // Becomes the event parameter of both the send request and the check request.
        codeType = getIntent().getStringExtra("codeType");
        // initView must run first because it fills phone and the views the SendSms callback uses,
        // and initData must build sendSms before getData sends the first request.
        initView();
        initData();
        clicks();
        getData();
    }

    /**
     * 获取验证码数据
     */
    private void getData() {
        showLoadding();
        sendSms.sendSms("?mobile=" + phone + "&event=" + codeType);
    }

    private void initData() {
        sendSms = new SendSms(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                tvCountdown.setVisibility(View.VISIBLE);
                btnGetCode.setVisibility(View.GONE);
                // Masks the middle four digits of an 11-digit number, so 13812345678 becomes
                // 138****5678; a string with no run of 11 digits is shown unchanged.
                tvPhoneHint.setText("短信已发送至 " + phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                // Counts down 60 s in 1 s steps. The resend button stays hidden meanwhile, so
                // getData cannot start a second timer while one is running.
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division: 59,400 ms left shows as 59s.
                        tvCountdown.setText(millisUntilFinished / 1000 + "s后可重新获取");
                    }

                    @Override
                    public void onFinish() {
                        btnGetCode.setVisibility(View.VISIBLE);
                        tvCountdown.setVisibility(View.GONE);
                    }
                }.start();
            }

            @Override
            public void initData(String data) {
                super.initData(data);
                dissmissLoadding();

                // The "type" extra decides the next step: only "resetpwd" goes to password setting
                // with the phone and verified code, and any other value goes to phone replacement.
                if (getIntent().getStringExtra("type").equals("resetpwd")) {
                    Intent intent = new Intent(VerificationCodeActivity.this, NewPasswordCheckActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("captcha", editCode);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(VerificationCodeActivity.this, ReplacePhoneActivity.class);
                    startActivity(intent);

                }
            }

            @Override
            public void initFailed(Object obj) {
                dissmissLoadding();
                showToast(obj.toString());

            }
        });
    }


    /**
     * 设置验证码输入和获取按钮的事件
     */
    private void clicks() {
        verifyCode.setOnInputListener(new VerifyCode.OnInputListener() {
            @Override
            public void onInput() {

            }

            @Override
            public void onSuccess(String code) {
                showLoadding();
                // Stored before the request so the success callback can forward it.
                editCode = code;
                sendSms.checkSms("?mobile=" + phone + "&event=" + codeType + "&captcha=" + code);

            }
        });

        RxView.clicks(btnGetCode).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                getData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks do not update the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }

    }

    private void initView() {
        phone = getIntent().getStringExtra("phone");

        verifyCode = findViewById(R.id.verify_code_view);

        tvPhoneHint = findViewById(R.id.tv_phone_hint);

        tvCountdown = findViewById(R.id.tv_countdown);

        btnGetCode = findViewById(R.id.btn_get_code);
        verifyCode.showSoftInput();

    }
}
