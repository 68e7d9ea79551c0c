/*
 * Base activity that places every subclass's layout under a shared top bar. onCreate swaps the
 * content root for a vertical LinearLayout and inflates the action bar into it, and the overridden
 * setContentView methods then add the subclass layout below that bar, so subclasses must call
 * super.onCreate before setContentView. The activity registers with AppManager on create and hands
 * itself to AppManager.finishActivity on destroy. It listens for network changes only between
 * onResume and onPause, and it also provides a reused toast, a lazy loading dialog, a single-login
 * prompt and fixed transition animations.
 */
package com.ixmevo.managecenter.global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.user.LoginActivity;
import com.ixmevo.managecenter.activity.user.viewmodel.InputControl;
import com.ixmevo.managecenter.net.ISingleLogin;
import com.ixmevo.managecenter.net.SingleLoginManager;
import com.ixmevo.managecenter.netReceiver.NetStateChangeObserver;
import com.ixmevo.managecenter.netReceiver.NetWorkChangReceiver;
import com.ixmevo.managecenter.netReceiver.NetworkType;
import com.ixmevo.managecenter.netReceiver.NetworkUtil;
import com.ixmevo.managecenter.utils.DialogUtils;
import com.ixmevo.managecenter.ysy.utils.TaskManager;

public class BaseActivity extends FragmentActivity implements NetStateChangeObserver {

    /**
     * One Toast per activity is reused, so quick repeated showToast calls replace the visible text
     * instead of queuing toasts.
     */
    private Toast mToast;

    protected AppManager appManager = AppManager.getAppManager();

    private LinearLayout llActTopView, llActTopLeft;

    /**
     * The loading dialog (alertDialog) is created on first use; singleLoginDialog stays set so a
     * second single-login callback can tell a prompt is already up.
     */
    private AlertDialog singleLoginDialog, alertDialog;
    private MyApplication instance;

    /**
     * Created by initContentView; every setContentView overload adds into it, so it is null until
     * super.onCreate has run.
     */
    private LinearLayout parentLinearLayout;
    /**
     * Refreshed only in onCreate and onResume; the network callbacks pass their type to
     * netConnectedChange without storing it here.
     */
    private NetworkType networkType;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = MyApplication.getInstance();
        appManager.addActivity(this);
        //强制竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // This must run before the two findViewById calls, because both top bar views live in the
        // layout it inflates.
        initContentView(R.layout.activity_actionbar_layout);
        llActTopView = findViewById(R.id.ll_act_top_view);
        llActTopLeft = findViewById(R.id.ll_act_top_left);
        backClicks();

        //状态栏白色背景，黑色图标
        setStatusBar(getResources().getColor(R.color.white));

        SingleLogin();
        networkType = NetworkUtil.getNetworkType(this);

    }

    /**
     * Builds the dialog once and shows it only when it is hidden, so repeated calls never stack
     * dialogs.
     */
    public void showLoadding() {
        if (alertDialog == null) {
            alertDialog = DialogUtils.getInstance().showLoadingDialog(this);
        }
        if (alertDialog.isShowing() == false) {
            alertDialog.show();
        }
    }

    public void dissmissLoadding() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * The callback targets appManager.currentActivity() rather than this activity, so the forced
     * dialog and the login screen open on whatever activity is in front.
     */
    private void SingleLogin() {

        SingleLoginManager.getInstance().setSingleLoginCallBack(new ISingleLogin() {
            @Override
            public void singleLoginBack() {

                if (singleLoginDialog != null && singleLoginDialog.isShowing()) {
                    return;
                }
                showToast("您的账号已在其他设备登录，请重新登录");
                DialogUtils instance = DialogUtils.getInstance();
                singleLoginDialog = instance.showForceDialog(appManager.currentActivity(),
                        "您的账号已在其他设备登录，请重新登录", "确定");
                instance.setOnclickRightListener(new DialogUtils.onClicksRight() {
                    @Override
                    public void onClicksRight(View view) {
                        // Stored login data is deleted before LoginActivity starts, so the login
                        // screen opens without the old session.
                        new InputControl().deleteSP(appManager.currentActivity());
                        singleLoginDialog.dismiss();
                        startActivity(new Intent(appManager.currentActivity(), LoginActivity.class));
                    }
                });
            }
        });

    }

    /**
     * Chooses the status bar icon colour from the bar colour. White has luminance 1.0, which is at
     * least 0.5, so the light-status-bar flag is set and the icons turn dark; a dark colour sets
     * only LAYOUT_STABLE, which clears that flag because setSystemUiVisibility replaces all flags.
     */
    public void setStatusBar(int color) {
        Window window = getWindow();
        //android5.0以后可设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
            if (ColorUtils.calculateLuminance(window.getStatusBarColor()) >= 0.5) {
                //白色
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                //黑色
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

    }

    public void showToast(String s) {
        if (mToast == null) {
            mToast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(s);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void debugShowToast(String s) {
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }

    }


    /**
     * The toast is cancelled first so it does not stay on screen after the activity is gone.
     */
    @Override
    public void onBackPressed() {
        cancelToast();
        super.onBackPressed();
    }


    /**
     * attachToRoot is true, so the inflated layout is added directly below the top bar inside
     * parentLinearLayout.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, parentLinearLayout,
                true);
    }

    @Override
    public void setContentView(View view) {
        parentLinearLayout.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        parentLinearLayout.addView(view, params);
    }

    /**
     * This is a static counter shared by all activities. The post-increment returns 1, then 2,
     * then 3, and so on.
     */
    protected static int getUniqueNotificationId() {
        return mNotificationId++;
    }

    private static int mNotificationId = 1;

    /**
     * The method is synchronized, so concurrent first calls still get one TaskManager shared by
     * every activity.
     */
    protected static synchronized TaskManager getTaskManager() {
        if (mTaskManager == null) {
            mTaskManager = new TaskManager();
        }
        return mTaskManager;
    }

    private static TaskManager mTaskManager;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network type is read again because it may have changed while the activity was
        // paused.
        networkType = NetworkUtil.getNetworkType(this);
        NetWorkChangReceiver.registerReceiver(this);
        NetWorkChangReceiver.registerObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These calls undo the registrations made in onResume, so a paused activity gets no
        // network callbacks.
        NetWorkChangReceiver.unRegisterObserver(this);
        NetWorkChangReceiver.unRegisterReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appManager.finishActivity(this);
    }

    private void backClicks() {
        llActTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Clears the existing children of android.R.id.content, then adds a new vertical container
     * with the given layout as its first child.
     */
    private void initContentView(int layoutResId) {
        ViewGroup rootLayout = findViewById(android.R.id.content);
        rootLayout.removeAllViews();
        parentLinearLayout = new LinearLayout(this);
        parentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(parentLinearLayout);
        LayoutInflater.from(this).inflate(layoutResId, parentLinearLayout, true);
    }

    /**
     * Every start plays the right-in/left-out animation, and finish plays the reverse.
     */
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.to_left_out);
    }

    /**
     * This calls super.finish directly, which skips the override's slide animation. It plays no
     * enter animation (0) and uses a slide-down exit.
     */
    public void finishWithoutAnim() {
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.to_right_out);
    }

    /**
     * NETWORK_NO is passed to the same hook as a reconnect, and a prompt is added.
     */
    @Override
    public void onNetDisconnected() {
        netConnectedChange(NetworkType.NETWORK_NO);
        showToast("请连接网络");
    }

    @Override
    public void onNetConnected(NetworkType networkType) {
        netConnectedChange(networkType);
    }

    /**
     * This hook does nothing here; subclasses override it to react to connection changes.
     */
    public void netConnectedChange(NetworkType networkType) {
        //当网络改变的时候
    }

    public NetworkType getNetworkType() {
        return networkType;
    }
}
