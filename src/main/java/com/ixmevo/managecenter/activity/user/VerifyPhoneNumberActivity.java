/*
 * Shows the stored phone number with its middle digits masked and, on tapping send, opens
 * VerificationCodeActivity for that number. The phone comes from the "phone" preference written at
 * login. The "codeType" and "type" extras are passed through unchanged, so they decide which SMS
 * event is used and where the code screen leads.
 */
package com.ixmevo.managecenter.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.pref.PrefUtils;

import io.reactivex.functions.Consumer;

public class VerifyPhoneNumberActivity extends BaseActivity {
    private TextView tvPhoneNumber;
    private Button btnSendCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_number);
        initView();
        initData();
        clicks();
    }

    private void clicks() {
        RxView.clicks(btnSendCode).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent = new Intent(VerifyPhoneNumberActivity.this, VerificationCodeActivity.class);
                // Read again from preferences at tap time, defaulting to an empty string when no
                // login data is stored.
                intent.putExtra("phone", PrefUtils.getString(VerifyPhoneNumberActivity.this, "phone",""));
                intent.putExtra("codeType",getIntent().getStringExtra("codeType"));
                intent.putExtra("type",getIntent().getStringExtra("type"));
                startActivity(intent);
            }
        });
    }

    private void initData() {

    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_act_top_center)).setText("手机号");
        tvPhoneNumber = findViewById(R.id.tv_phone_number);

        btnSendCode = findViewById(R.id.btn_send_code);

        tvPhoneNumber.setText(PrefUtils.getString(VerifyPhoneNumberActivity.this, "phone","").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
    }
}
