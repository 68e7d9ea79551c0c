/*
 * The home screen shows the device tree one level at a time in a list, with shortcut tiles and a
 * side drawer that opens other screens. onCreate builds the views, asks EquipmentViewModel for the
 * device list, wires the clicks, listens for the local push broadcast, registers with the XG push
 * service and refreshes the login token when the stored one has expired. rows holds what the list
 * shows and path holds the folders opened so far. open() pushes onto path and back() pops from it,
 * and both rebuild rows through showRows() from data the view model already holds, so no request
 * is made while moving through the tree.
 */
package com.ixmevo.managecenter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.EquipmentCollectActivity;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;
import com.ixmevo.managecenter.activity.equipment.SelfInspectionActivity;
import com.ixmevo.managecenter.activity.equipment.model.MenuData;
import com.ixmevo.managecenter.activity.massage.MassageActivity;
import com.ixmevo.managecenter.activity.order.OrderCenterActivity;
import com.ixmevo.managecenter.activity.sidebar.AboutUsActivity;
import com.ixmevo.managecenter.activity.sidebar.AuditManageActivity;
import com.ixmevo.managecenter.activity.sidebar.BindActivity;
import com.ixmevo.managecenter.activity.sidebar.MyReservationActivity;
import com.ixmevo.managecenter.activity.sidebar.PersonalCenterActivity;
import com.ixmevo.managecenter.activity.sidebar.SystemSettingActivity;
import com.ixmevo.managecenter.activity.user.viewmodel.UserModel;
import com.ixmevo.managecenter.control.EquipmentViewModel;
import com.ixmevo.managecenter.control.PushControl;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.pref.PrefUtils;
import com.ixmevo.managecenter.utils.listview.ZHAdapter;
import com.ixmevo.managecenter.utils.listview.ZHAdapterCallback;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页：设备树（逐级打开），快捷入口，侧边菜单
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private TextView tvLevel, tvEmpty;
    private ListView lvEquipment;
    private ZHAdapter adapter;
    /**
     * Filled by getDeviceList; getMenuDataList gives the top level and getItemList(id, pids) gives
     * a folder's children, both read from what that call loaded.
     */
    private EquipmentViewModel equipmentViewModel;
    /**
     * Created only when a token refresh is needed; its own callback reads the result back through
     * getRefreshToken, so the field must be set before refreshToken() is called on it.
     */
    private UserModel userModel;
    /**
     * 当前显示的行，和打开过的上级（返回时逐级恢复）
     */
    private List<MenuData> rows = new ArrayList<>();
    /**
     * Used as a stack: the last element is the folder whose children are showing, and an empty
     * path means the top level.
     */
    private ArrayList<MenuData> path = new ArrayList<>();

    /**
     * Any local broadcast with action "111" opens MassageActivity; the intent's extras are not
     * read.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //点击推送通知后打开消息中心
            startActivity(new Intent(MainActivity.this, MassageActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initData();
        clicks();
        // Registered here and unregistered in onDestroy, so the receiver only fires while this
        // activity exists, including while it is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("111"));
        registerPush();
        // Runs on every launch but returns at once unless the stored expiry has passed.
        refreshToken();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_act_top_center)).setText(R.string.app_name);
        ((ImageView) findViewById(R.id.iv_act_top_left)).setImageResource(R.drawable.icon_menu);
        drawerLayout = findViewById(R.id.drawer_layout);
        tvLevel = findViewById(R.id.tv_level);
        tvEmpty = findViewById(R.id.tv_empty);
        lvEquipment = findViewById(R.id.lv_equipment);
        // The adapter is given the rows list itself, so showRows must change rows in place with
        // clear/addAll; assigning a new list would leave the adapter drawing the old one.
        adapter = new ZHAdapter(rows, R.layout.item_menu_equipment, this, new ZHAdapterCallback() {
            @Override
            public void getItemView(int position, View item) {
                MenuData menuData = rows.get(position);
                ((TextView) item.findViewById(R.id.tv_name)).setText(menuData.getName());
                TextView tvStatus = item.findViewById(R.id.tv_status);
                ImageView ivIcon = item.findViewById(R.id.iv_icon);
                // A row with no device is a folder: folder icon, empty status, and an arrow only
                // if it has children. A device row loads its thumbnail from Net.IMG_HOST plus
                // thumbimage and always shows the arrow because tapping it opens the details
                // screen. Both branches set the icon, status and arrow, so a recycled item view
                // never keeps values from an earlier row.
                if (menuData.getDevice() == null) {
                    ivIcon.setImageResource(R.drawable.icon_folder);
                    tvStatus.setText("");
                    item.findViewById(R.id.iv_next).setVisibility(menuData.isHasNext() ? View.VISIBLE : View.INVISIBLE);
                } else {
                    Glide.with(MainActivity.this).load(Net.IMG_HOST + menuData.getDevice().getThumbimage())
                            .error(R.drawable.failed_to_load).into(ivIcon);
                    tvStatus.setText(menuData.getUsestatus_text());
                    item.findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
                }
            }
        });
        lvEquipment.setAdapter(adapter);
        // At start the audit entry is only made visible when the stored "auth_ordercheck" flag is
        // true; initData checks the flag again after the load and can also hide it.
        if (PrefUtils.getBoolean(this, "auth_ordercheck", false)) {
            findViewById(R.id.tv_audit_manage).setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        equipmentViewModel = new EquipmentViewModel(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                // The flag is read again once the device list has loaded, so the drawer entry
                // follows the stored value at that moment.
                findViewById(R.id.tv_audit_manage).setVisibility(
                        PrefUtils.getBoolean(MainActivity.this, "auth_ordercheck", false) ? View.VISIBLE : View.GONE);
                // A reload returns navigation to the top level, so path is cleared before showRows
                // builds the breadcrumb and back button from it.
                path.clear();
                showRows(equipmentViewModel.getMenuDataList());
            }

            @Override
            public void initFailed(Object o) {
                dissmissLoadding();
                showToast(o.toString());
            }
        });
        showLoadding();
        equipmentViewModel.getDeviceList(1, this);
    }

    /**
     * Copies the list into rows, refreshes the list and the empty text, then builds the breadcrumb
     * from path. For example, a path of folders A and B shows "A > B", and an empty path shows
     * "全部设备".
     */
    private void showRows(List<MenuData> list) {
        rows.clear();
        rows.addAll(list);
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        String level = "";
        for (MenuData menuData : path) {
            level += (level.length() > 0 ? " > " : "") + menuData.getName();
        }
        tvLevel.setText(level.length() > 0 ? level : "全部设备");
        // The back button is visible only when path is not empty; this keeps back() from being
        // called on an empty path from this button.
        findViewById(R.id.tv_back_level).setVisibility(path.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Only a folder with children is opened in place; a folder without children is ignored. A
     * device row opens EquipmentDetailsActivity with the values it needs passed as extras.
     */
    private void open(MenuData menuData) {
        if (menuData.getDevice() == null) {
            if (menuData.isHasNext()) {
                // path is pushed before showRows, because showRows reads path to build the
                // breadcrumb and show the back button.
                path.add(menuData);
                showRows(equipmentViewModel.getItemList(menuData.getId(), menuData.getPids()));
            }
            return;
        }
        Intent intent = new Intent(this, EquipmentDetailsActivity.class);
        intent.putExtra("zigbeemac", menuData.getZigbeemac());
        intent.putExtra("bluetoothmac", menuData.getBluetoothmac());
        intent.putExtra("code", menuData.getCode());
        intent.putExtra("teachtime", menuData.getTeachtime());
        intent.putExtra("normaltime", menuData.getNormaltime());
        intent.putExtra("device_id", menuData.getId());
        intent.putExtra("img", menuData.getDevice().getThumbimage());
        intent.putExtra("type", menuData.getDevice().getType());
        // Combines the school name and the center organ name, joined by a space; both nested
        // objects must be present on a device row.
        intent.putExtra("address", menuData.getSchool().getName() + " " + menuData.getCenterorgan().getName());
        intent.putExtra("name", menuData.getName());
        // putStringArrayListExtra needs an ArrayList, which is why auths is kept as ArrayList
        // rather than List.
        intent.putStringArrayListExtra("auths", menuData.getAuths());
        startActivity(intent);
    }

    /**
     * 返回上一级
     */
    private void back() {
        // Requires a non-empty path; both callers make sure of this. It drops the current folder
        // and then shows either the top level or the children of the new last folder. For example,
        // a path of A and B becomes just A, and A's children are listed under the breadcrumb "A".
        path.remove(path.size() - 1);
        if (path.isEmpty()) {
            showRows(equipmentViewModel.getMenuDataList());
        } else {
            MenuData parent = path.get(path.size() - 1);
            showRows(equipmentViewModel.getItemList(parent.getId(), parent.getPids()));
        }
    }

    private void clicks() {
        findViewById(R.id.ll_act_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is opened from the left edge, the same side that onBackPressed
                // checks.
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        lvEquipment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(rows.get(position));
            }
        });
        findViewById(R.id.tv_back_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Every shortcut tile and drawer item is wired through entry(), so each one behaves the
        // same way.
        entry(R.id.ll_massage, MassageActivity.class);
        entry(R.id.ll_order_center, OrderCenterActivity.class);
        entry(R.id.ll_collect, EquipmentCollectActivity.class);
        entry(R.id.ll_self_inspection, SelfInspectionActivity.class);
        entry(R.id.ll_scan, ScanActivity.class);
        entry(R.id.tv_personal_center, PersonalCenterActivity.class);
        entry(R.id.tv_my_reservation, MyReservationActivity.class);
        entry(R.id.tv_audit_manage, AuditManageActivity.class);
        entry(R.id.tv_bind, BindActivity.class);
        entry(R.id.tv_system_setting, SystemSettingActivity.class);
        entry(R.id.tv_about_us, AboutUsActivity.class);
    }

    /**
     * Closes the drawer before starting the screen, so the drawer is shut when the user comes
     * back; for tiles outside the drawer closeDrawers has no visible effect.
     */
    private void entry(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    /**
     * 注册推送，把设备 token 交给服务器
     */
    private void registerPush() {
        // On success, the string form of the returned data is sent to the server as device_token.
        // Failure is ignored, so nothing is sent and nothing retries until the next launch.
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                HashMap<String, String> map = new HashMap<>();
                map.put("device_token", data.toString());
                new PushControl().pushRegist(map);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
    }

    /**
     * token 过期（expiretime，秒）时刷新并保存新的 token
     */
    private void refreshToken() {
        // expiretime is in seconds. A value of 0 means nothing has been stored and skips the
        // refresh, and a value later than the current time in seconds also skips it. For example,
        // a stored 1000 with the current time at 1200 seconds triggers a refresh.
        int expiretime = PrefUtils.getInt(this, "expiretime", 0);
        if (expiretime == 0 || expiretime > System.currentTimeMillis() / 1000) {
            return;
        }
        userModel = new UserModel(new BaseDataCallBack() {
            @Override
            public void initData() {
                // The new token and expiry are saved together, so the next launch checks against
                // the new expiry. If the refresh fails, the old values stay and the next launch
                // tries again.
                PrefUtils.putString(MainActivity.this, "token", userModel.getRefreshToken().getToken());
                PrefUtils.putInt(MainActivity.this, "expiretime", userModel.getRefreshToken().getExpiretime());
            }

            @Override
            public void initFailed(Object o) {
            }
        });
        userModel.refreshToken();
    }

    @Override
    protected void onResume() {
        // The nickname is read from prefs on every resume, so a changed stored nickname appears
        // when the user returns to this screen.
        super.onResume();
        ((TextView) findViewById(R.id.tv_nickname)).setText(PrefUtils.getString(this, "nickname", ""));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then climbs one tree level, and only leaves the screen
        // from the top level.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        } else if (!path.isEmpty()) {
            back();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }
}
