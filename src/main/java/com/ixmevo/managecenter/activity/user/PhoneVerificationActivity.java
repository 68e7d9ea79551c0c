/*
 * First step of a phone-based flow: the user enters a mobile number, which is checked locally and
 * then sent to validateModel.checkMobileExist. The confirm button is enabled only while the field
 * holds exactly 11 characters. On the initData branch, the number is passed to
 * VerificationCodeActivity together with the codeType and type extras this screen was started
 * with, so those values travel through unchanged.
 */
package com.ixmevo.managecenter.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.user.viewmodel.InputControl;
import com.ixmevo.managecenter.activity.user.viewmodel.ValidateModel;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.DialogUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * 手机验证页
 *
 */

public class PhoneVerificationActivity extends BaseActivity {
    private EditText etPhoneNumber;
    private Button btnConfirm;

    private InputControl inputControl;
    private ValidateModel validateModel;

    private DialogUtils instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ll_act_top).setBackgroundColor(getResources().getColor(R.color.white));
        ((ImageView)findViewById(R.id.iv_act_top_left)).setImageDrawable(getResources().getDrawable(R.drawable.icon_return));
        setContentView(R.layout.activity_phone_verification);

        instance = DialogUtils.getInstance();
        // initView runs before listener and clicks because both use etPhoneNumber and btnConfirm.
        // initData creates validateModel before any click can use it.
        initView();
        initData();
        listener();
        clicks();
    }

    private void initData() {
        validateModel = new ValidateModel(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                Intent intent = new Intent(PhoneVerificationActivity.this, VerificationCodeActivity.class);
                intent.putExtra("phone", etPhoneNumber.getText().toString());
                intent.putExtra("codeType", getIntent().getStringExtra("codeType"));
                intent.putExtra("type", getIntent().getStringExtra("type"));
                startActivity(intent);
            }

            @Override
            public void initFailed(Object msg) {
                dissmissLoadding();
                showToast(msg.toString());
            }
        });
    }

    private void initView() {
        etPhoneNumber = findViewById(R.id.et_phone_number);
        btnConfirm = findViewById(R.id.btn_confirm);

        inputControl = new InputControl();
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
                // Length is counted untrimmed and must be exactly 11. Ten digits keep the button
                // disabled, the eleventh enables it with the active background, and a twelfth
                // disables it again.
                if (editable.toString().length() == 11){
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange_1border_40corners));
                }else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange1_1border_40corners));
                }
            }
        });
    }

    private void clicks() {
        // A click reaches the request only if inputControl.isMobileNO accepts the field's text.
        // Otherwise a toast asks the user to check the number and the click is dropped.
        RxView.clicks(btnConfirm)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        if (inputControl.isMobileNO(etPhoneNumber.getText().toString())){
                            return true;
                        }
                        showToast("请检查您输入的手机号");
                        return false;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The loading dialog is dismissed in both callback branches of
                        // validateModel. The number is appended to the query as typed, with no
                        // encoding.
                        showLoadding();
                        validateModel.checkMobileExist("?mobile=" + etPhoneNumber.getText().toString());
                    }
                });
    }

}
