/*
 * Runs the system settings screen: on create it fetches the push switch states and the latest
 * version info, then wires logout and the version check. The PushControl response sets both
 * switches and only then attaches their listeners, so each later toggle sends one flag through
 * modifyPushStatus using the shared paramJpushMap. The CommonControl response stores
 * versionMassage, and the version row compares it with the installed version code to start an
 * update download or report that nothing is newer. Logout asks for confirmation through
 * DialogUtils, clears stored data and opens LoginActivity.
 */
package com.ixmevo.managecenter.activity.sidebar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.sidebar.model.Version;
import com.ixmevo.managecenter.activity.user.LoginActivity;
import com.ixmevo.managecenter.activity.user.viewmodel.InputControl;
import com.ixmevo.managecenter.control.CommonControl;
import com.ixmevo.managecenter.control.PushControl;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.DialogUtils;
import com.ixmevo.managecenter.utils.PackageUtils;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import update.UpdateAppUtils;

public class SystemSettingActivity extends BaseActivity {

    private Button btnExit;

    private DialogUtils instance;

    private Switch switchAlert;

    private Switch switchOrder;

    private PushControl pushControl;

    /**
     * Reused request map for push changes; it is created in initView and cleared before each
     * toggle.
     */
    private HashMap<String, String> paramJpushMap;

    /**
     * Stays null until the version request succeeds; until then, taps on the version row are
     * ignored.
     */
    private  Version versionMassage;


    private CommonControl commonControl;

    private TextView tvVersion;
    private LinearLayout llGetVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysytem_setting);
        instance = DialogUtils.getInstance();

        initView();
        initData();
        clicks();
    }
    /**
     * 消息推送状态
     * */
    private void listener() {
       //单个推送消息
        switchAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clearing first matters because both switches share this map; without it,
                // toggling one switch would resend the other's last flag. Checked is sent as "1"
                // and unchecked as "0".
                paramJpushMap.clear();
                showLoadding();
                paramJpushMap.put("switch_alert", String.valueOf(isChecked ? 1 : 0));
                pushControl.modifyPushStatus(paramJpushMap);
            }
        });
        //预约消息
        switchOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                paramJpushMap.clear();
                showLoadding();
                paramJpushMap.put("switch_order", String.valueOf(isChecked ? 1 : 0));
                pushControl.modifyPushStatus(paramJpushMap);
            }
        });
    }



    private void initData() {
        //获取消息推送状态
        pushControl = new PushControl(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                // Any value other than "0" counts as on. listener() is called only after both
                // setChecked calls, so these programmatic changes do not fire modifyPushStatus. A
                // repeated response replaces the listeners rather than stacking more.
                switchAlert.setChecked(!pushControl.getSwitchAlert().equals("0"));
                switchOrder.setChecked(!pushControl.getSwitchOrder().equals("0"));
                listener();
            }

            @Override
            public void initData(String s) {
                super.initData(s);
                dissmissLoadding();
                showToast(s);
            }

            @Override
            public void initFailed(Object o) {
                dissmissLoadding();
                showToast(o.toString());
            }
        });
        // The loader shown here is hidden by whichever callback answers, and the status request is
        // sent with an empty parameter map.
        showLoadding();
        pushControl.getPushStatus(new HashMap<>());

        //验证版本更新
        commonControl = new CommonControl(new BaseDataCallBack() {
            @Override
            public void initData() {
                // Only this success path fills versionMassage; on failure it stays null, and the
                // version row does nothing when tapped.
                dissmissLoadding();
                //返回app跟新数据
                versionMassage = commonControl.getVersionMassage();
            }

            @Override
            public void initFailed(Object o) {
                dissmissLoadding();
                showToast(o.toString());
            }
        });
        //请求版本更新
        HashMap<String, String> paramVersion = new HashMap<>();
        paramVersion.put("platform", "0");
        commonControl.getVersion(paramVersion);
    }

    private void clicks() {
        //退出登录
        RxView.clicks(btnExit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The right-button listener is attached after the dialog is shown, on the same
                // DialogUtils instance taken in onCreate.
                instance.showNormalDialog(SystemSettingActivity.this, "确认退出",
                        "取消", "确认", false);
                instance.setOnclickRightListener(new DialogUtils.onClicksRight() {

                    @Override
                    public void onClicksRight(View v) {
                        // These steps run only from the confirm dialog's right-button callback:
                        // pop back to MainActivity, call deleteSP with this activity as context,
                        // then start LoginActivity.
                        appManager.popToActivity(MainActivity.class);
                        InputControl inputControl = new InputControl();
                        inputControl.deleteSP(SystemSettingActivity.this);
                        startActivity(new Intent(SystemSettingActivity.this, LoginActivity.class));
                    }
                });
            }
        });

        RxView.clicks(llGetVersion).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Nothing to compare until the version request has answered.
                if (versionMassage == null) {
                    return;
                }
                // Parses the server's version_code string and compares it with the installed code.
                // For example, 12 against an installed 11 opens the update flow, while 11 or lower
                // shows the up-to-date toast.
                if (Integer.parseInt(versionMassage.getVersion_code()) > PackageUtils.getVersionCode(SystemSettingActivity.this)){
                UiConfig uiConfig = new UiConfig();
                UpdateConfig updateConfig = new UpdateConfig();
                // Wi-Fi checking and the SIMPLE UI type are passed to UpdateAppUtils together with
                // the download URL and the detail text as the update content.
                updateConfig.setCheckWifi(true);
                uiConfig.setUiType("SIMPLE");
                UpdateAppUtils
                        .getInstance()
                        .apkUrl(versionMassage.getDownloadurl())
                        .updateContent(versionMassage.getDetail())
                        .uiConfig(uiConfig)
                        .updateConfig(updateConfig)
                        .setUpdateDownloadListener(new UpdateDownloadListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onDownload(int progress) {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onError(Throwable t) {
                                // Only errors are reported: a download error is toasted and logged
                                // with the URL, while start, progress and finish do nothing.
                                showToast(t.toString());
                                Log.e("命令回调成功", versionMassage.getDownloadurl() + "onError: " + t.toString());
                            }
                        })
                        .update();
                } else {
                    showToast("已是最新版本");
                }
            }
        });
    }


    //初始化view

    private void initView() {
        TextView tvTopTitle = (TextView) findViewById(R.id.tv_act_top_center);
        tvTopTitle.setText("系统设置");

        btnExit = (Button) findViewById(R.id.btn_exit);
        switchAlert = (Switch) findViewById(R.id.switch_alert);
        switchOrder = (Switch) findViewById(R.id.switch_order);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        llGetVersion = (LinearLayout) findViewById(R.id.ll_get_version);
        // Shows the installed version name from PackageUtils, wrapped with String.valueOf before
        // it is set on the TextView.
        tvVersion.setText(String.valueOf(PackageUtils.getVersionName(this)));
        // paramJpushMap is created here, before initData sends any request, so it exists by the
        // time listener() attaches the toggle handlers.
        paramJpushMap = new HashMap<>();
    }
}
