/*
 * Runs the login screen: at start it fetches shared data (the school list, the user agreement path
 * and company info) behind a loading dialog and caches it in preferences. The user picks a school
 * in a dialog, which stores that school's host and port settings and rebuilds the request host
 * used by UserModel. The login button is enabled only while both fields hold at least 6
 * characters. A click must pass three filters (account format, password check, saved school)
 * before UserModel.login sends the URL-encoded credentials. Its callback opens MainActivity, or,
 * for an account flagged for reset, a forced password change.
 */
package com.ixmevo.managecenter.activity.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.global.WebViewActivity;
import com.ixmevo.managecenter.activity.user.model.Common;
import com.ixmevo.managecenter.activity.user.model.Login;
import com.ixmevo.managecenter.activity.user.viewmodel.InputControl;
import com.ixmevo.managecenter.activity.user.viewmodel.UserModel;
import com.ixmevo.managecenter.control.CommonControl;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.pref.PrefUtils;
import com.ixmevo.managecenter.utils.DialogUtils;
import com.ixmevo.managecenter.utils.listview.ZHAdapter;
import com.ixmevo.managecenter.utils.listview.ZHAdapterCallback;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {
    private TextView tvAgreement;
    private TextView tvForgetPassword;
    private Button btnPasswordLogin;
    private ZHAdapter zhAdapter;
    //是否显示密码
    private Boolean pwdIsVisible = false;
    /**
     * Null until the first successful shared-data load or the first time the school dialog opens;
     * the school picker stays unreachable while it is empty.
     */
    private List<Common.SchoolsBean> schools;
    private TextView settingText;
    private ImageView imageSetting;
    private UserModel userModel;
    private InputControl inputControl;
    /**
     * Id of the school highlighted in the picker, seeded from the saved "school_id" (-1 when
     * none). It changes on a row tap, before the user confirms.
     */
    private Integer selectSchoolId;
    private CommonControl commonControl;
    private DialogUtils instance;
    private AlertDialog alertDialog;
    private EditText etPassword;
    private EditText etPhoneNumber;
    /**
     * Position in schools of the highlighted row, -1 meaning none; the OK button reads it and
     * dismissing the dialog resets it.
     */
    private int selectSetting = -1;
    private LinearLayout llActTopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        llActTopView = findViewById(R.id.ll_act_top_view);
        llActTopView.setVisibility(View.GONE);
        setContentView(R.layout.activity_login);
        instance = DialogUtils.getInstance();
        // Loaded before the picker is built so that the saved school is already ticked when the
        // dialog opens.
        selectSchoolId = PrefUtils.getInt(this, "school_id", -1);
        initView();
        initData();
        clicks();
        listener();
    }

    private void initData() {
        // Both callbacks close the loading dialog; only on success is the fetched data stored.
        commonControl = new CommonControl(new BaseDataCallBack() {
            @Override
            public void initData() {
                alertDialog.dismiss();
                setCommonData(commonControl.getCommon());
            }

            @Override
            public void initFailed(Object error) {
                showData(error.toString());
                alertDialog.dismiss();
            }
        });
        // Assigned before commitInit starts the request, because both callbacks dismiss
        // alertDialog.
        alertDialog = instance.showLoadingDialog(this);
        //请求公共数据（学校列表、用户协议等）
        commonControl.commitInit("?version=1&lng=0&lat=0");
        // isreset "0" means a normal login, so the session is saved and MainActivity replaces this
        // screen. Any other value stores only the token and phone and sends the user to change the
        // password, while this screen stays in the back stack.
        userModel = new UserModel(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                final Login login = userModel.getLogin();
                if ("0".equals(login.getUserinfo().getIsreset())) {
                    inputControl.setSP(LoginActivity.this, login);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    instance.showNormalDialog(LoginActivity.this, "为了您的账号安全，首次登录须修改登录密码", null, "确认", true);
                    instance.setOnclickRightListener(new DialogUtils.onClicksRight() {
                        @Override
                        public void onClicksRight(View view) {
                            PrefUtils.putString(LoginActivity.this, "token", login.getUserinfo().getToken());
                            PrefUtils.putString(LoginActivity.this, "phone", login.getUserinfo().getMobile());
                            startActivity(new Intent(LoginActivity.this, ChangePasswordActivity.class));
                        }
                    });
                }
            }

            @Override
            public void initFailed(Object error) {
                dissmissLoadding();
                showToast(error.toString());
            }
        });
    }

    /**
     * Caches the company info and agreement path for later reads through PrefUtils. addAll
     * appends, so each successful load adds its schools to whatever the list already holds.
     */
    private void setCommonData(Common common) {
        //公司信息存入缓存
        PrefUtils.putString(this,"componyinfo",common.getAboutdata().getComponyinfo());
        //用户协议地址存入缓存
        PrefUtils.putString(this, "user_protocal", common.getUser_protocal());
        if (schools == null) {
            schools = new ArrayList<>();
        }
        schools.addAll(common.getSchools());
    }


    private void initView() {
        tvAgreement = findViewById(R.id.tv_agreement);
        tvForgetPassword = findViewById(R.id.tv_forget_password);
        btnPasswordLogin = findViewById(R.id.btn_password_login);
        etPassword = findViewById(R.id.et_password);
        etPhoneNumber = findViewById(R.id.et_phone_number);
        settingText = findViewById(R.id.setting_text);
        imageSetting = findViewById(R.id.image_setting);
        inputControl = new InputControl();
        settingText.setText(PrefUtils.getString(this, "school_name", ""));
    }

    private void listener() {
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right-hand compound drawable, the eye icon.
                Drawable drawable = etPassword.getCompoundDrawables()[2];
                //drawable不存在的情况
                if (drawable == null) return false;
                if (event.getAction() != MotionEvent.ACTION_UP) return false;
                // The hit zone is the icon's strip at the right edge, inside the padding. For
                // example, width 600, paddingRight 20 and an icon 48 wide give a hit when x > 532.
                // Returning false afterwards lets the EditText still handle the touch for focus
                // and the cursor.
                if (event.getX() > etPassword.getWidth() - etPassword.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    if (pwdIsVisible) {
                        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        Drawable drawableNew = getResources().getDrawable(R.drawable.icon_eyes_close);
                        // setCompoundDrawables draws a drawable at its current bounds, so the
                        // bounds must be set first or the icon would have no size.
                        drawableNew.setBounds(0, 0, drawableNew.getMinimumWidth(), drawableNew.getMinimumHeight());
                        etPassword.setCompoundDrawables(null, null, drawableNew, null);
                        pwdIsVisible = false;
                    } else {
                        // HideReturnsTransformationMethod shows the text in plain form, the
                        // opposite of the password mask above.
                        etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        Drawable drawableNew = getResources().getDrawable(R.drawable.icon_eyes_open);
                        drawableNew.setBounds(0, 0, drawableNew.getMinimumWidth(), drawableNew.getMinimumHeight());
                        etPassword.setCompoundDrawables(null, null, drawableNew, null);
                        pwdIsVisible = true;
                    }
                }
                return false;
            }
        });
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks the other field as well, so the button state is right
                // whichever field is typed last. For example, account "138001" (6) with password
                // "abc12" (5) leaves it disabled.
                if (s.toString().length() >= 6 && etPassword.getText().toString().trim().length() >= 6) {
                    btnPasswordLogin.setEnabled(true);
                    btnPasswordLogin.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange_1border_40corners));
                } else {
                    btnPasswordLogin.setEnabled(false);
                    btnPasswordLogin.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange1_1border_40corners));
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() >= 6 && etPhoneNumber.getText().toString().trim().length() >= 6) {
                    btnPasswordLogin.setEnabled(true);
                    btnPasswordLogin.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange_1border_40corners));
                }else {
                    btnPasswordLogin.setEnabled(false);
                    btnPasswordLogin.setBackground(getResources().getDrawable(R.drawable.btn_bg_orange1_1border_40corners));
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and hands the activity to appManager.AppExit.
        appManager.AppExit(this);
    }

    private void clicks() {
        // Clicks on the settings icon are dropped until at least one school has loaded.
        RxView.clicks(imageSetting).filter(new Predicate<Object>() {
            @Override
            public boolean test(Object o) throws Exception {
                return schools != null && schools.size() > 0;
            }
        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                selectSchool();
            }
        });
        // Both extras carry "resetpwd", which marks the verification screen's flow as a password
        // reset.
        RxView.clicks(tvForgetPassword).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent = new Intent(LoginActivity.this, PhoneVerificationActivity.class);
                intent.putExtra("codeType","resetpwd");
                intent.putExtra("type", "resetpwd");
                startActivity(intent);
            }
        });
        // Clicks are ignored until the shared data has cached the agreement path; the page URL is
        // Net.HTML_PAGES_HOST followed by that path.
        RxView.clicks(tvAgreement).filter(new Predicate<Object>() {
            @Override
            public boolean test(Object o) throws Exception {
                return !PrefUtils.getString(LoginActivity.this, "user_protocal", "").equals("");
            }
        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", Net.HTML_PAGES_HOST + PrefUtils.getString(LoginActivity.this, "user_protocal", ""));
                startActivity(intent);
            }
        });
        RxView.clicks(btnPasswordLogin).filter(new Predicate<Object>() {
            @Override
            public boolean test(Object o) throws Exception {
                // The keyboard is hidden before any check runs, so the toasts from the failing
                // filters are not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                if (inputControl.isLoginNumber(etPhoneNumber.getText().toString())) {
                    return true;
                } else {
                    showToast("请检查您输入的手机号/学号/工号");
                    return false;
                }
            }
        }).filter(new Predicate<Object>() {
            @Override
            public boolean test(Object o) throws Exception {
                if (inputControl.CheckoutLoginNumber(etPassword)) {
                    return true;
                } else {
                    showToast("密码验证失败");
                    return false;
                }
            }
        }).filter(new Predicate<Object>() {
            @Override
            public boolean test(Object o) throws Exception {
                // This reads the saved id rather than selectSchoolId, so a school that was only
                // tapped in the picker and not confirmed with OK does not count.
                if (PrefUtils.getInt(LoginActivity.this, "school_id", -1) == -1) {
                    showToast("请在左上角选择学校");
                }
                return PrefUtils.getInt(LoginActivity.this, "school_id", -1) != -1;
            }
        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                showLoadding();
                // Both values are URL-encoded as UTF-8, so characters like "&" or "=" in a
                // password (for example "a&b" becomes "a%26b") cannot split the query string.
                userModel.login("?account=" + URLEncoder.encode(etPhoneNumber.getText().toString(), "UTF-8")
                        + "&password=" + URLEncoder.encode(etPassword.getText().toString(), "UTF-8"));
            }
        });
    }

    private void selectSchool() {
        // show() runs before setContentView so that the custom layout replaces the dialog's
        // default content on its window.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_select_school);
        ListView lvSchool = (ListView) window.findViewById(R.id.lv_school);
        if (schools == null) {
            schools = new ArrayList<>();
        }
        zhAdapter = new ZHAdapter(schools, R.layout.item_select_school, this, new ZHAdapterCallback() {
            @Override
            public void getItemView(final int position, View view) {
                TextView tvManageName = view.findViewById(R.id.tv_manage_name);
                ImageView ivSelect = view.findViewById(R.id.iv_select);
                tvManageName.setText(schools.get(position).getName());
                // While drawing, the row whose id matches selectSchoolId is ticked and its
                // position is stored. That way a previously saved school is already selected and
                // OK works without a tap.
                if (selectSchoolId.equals(schools.get(position).getId())) {
                    ivSelect.setVisibility(View.VISIBLE);
                    LoginActivity.this.selectSetting = position;
                } else {
                    ivSelect.setVisibility(View.GONE);
                }


            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clears the highlighted position so a stale index is never reused the next time
                // the dialog opens.
                selectSetting = -1;
            }
        });
        lvSchool.setAdapter(zhAdapter);
        lvSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap moves only the highlight; notifyDataSetChanged redraws the rows so the
                // tick follows it. Nothing is saved until OK.
                selectSetting = position;
                selectSchoolId = schools.get(position).getId();
                zhAdapter.notifyDataSetChanged();
            }
        });
        TextView btOk = (TextView) window.findViewById(R.id.bt_ok);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectSetting == -1) {
                    showToast("请选择学校");
                } else{
                    // Confirming saves the school's name, id, local IP, HTTP host and port, and
                    // TCP host and port. It also updates the label and closes the dialog, then
                    // rebuilds the request host.
                    selectSchoolId = LoginActivity.this.schools.get(LoginActivity.this.selectSetting).getId();
                    PrefUtils.putString(LoginActivity.this, "school_name", LoginActivity.this.schools.get(LoginActivity.this.selectSetting).getName());
                    PrefUtils.putInt(LoginActivity.this, "school_id", LoginActivity.this.schools.get(LoginActivity.this.selectSetting).getId());
                    PrefUtils.putString(LoginActivity.this, "local_ip", LoginActivity.this.schools.get(LoginActivity.this.selectSetting).getLocal_ip());
                    PrefUtils.putString(LoginActivity.this, "net_host", LoginActivity.this.schools.get(LoginActivity.this.selectSetting).getNet_host());
                    PrefUtils.putInt(LoginActivity.this, "net_port", LoginActivity.this.schools.get(LoginActivity.this.selectSetting).getNet_port());
                    PrefUtils.putString(LoginActivity.this, "tcp_net_host", LoginActivity.this.schools.get(LoginActivity.this.selectSetting).getTcp_net_host());
                    PrefUtils.putInt(LoginActivity.this, "tcp_net_port", LoginActivity.this.schools.get(LoginActivity.this.selectSetting).getTcp_net_port());
                    settingText.setText(LoginActivity.this.schools.get(LoginActivity.this.selectSetting).getName());
                    dialog.dismiss();
                    changeIP();
                }
            }
        });
    }

    private void changeIP() {
        if (userModel != null) {
            Net.PORT_HOST = "http://" + PrefUtils.getString(this, "net_host", "") + ":" + PrefUtils.getInt(this, "net_port", schools.get(selectSetting).getNet_port());
            userModel.setNet(new Net());
        }

    }
}
