/*
 * Lists a device's custom work statuses (a name plus lower and upper power bounds in watts) loaded
 * through EquipmentViewModel, and opens DeviceWorkOperareActivity to add or edit one. Deleting is
 * two-step: the confirm handler stores command 9, the status number and the status id in fields,
 * then accessBluetooth either sends at once through cmd() or connects first, possibly after asking
 * the user to enable Bluetooth (request 2). onConnected sends the pending command. receiveMsg
 * waits for the device's cmd 9, state 1 reply, then drops the BLE link and asks the server to
 * delete by id. The success callback then reloads the list. The isEnabledCmd, bleUtil, cmd, p1 and
 * p2 fields carry this state across callbacks, and each BLE listener callback moves to the UI
 * thread before touching them.
 */
package com.ixmevo.managecenter.activity.equipment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixrelix.rclib.ble.BTUtilListener;
import com.ixrelix.rclib.ble.BleUtil;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.model.CustomStatus;
import com.ixmevo.managecenter.control.EquipmentViewModel;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.DialogUtils;
import com.ixmevo.managecenter.utils.listview.ListViewOnScrollview;
import com.ixmevo.managecenter.utils.listview.PullToRefreshLayout;
import com.ixmevo.managecenter.utils.listview.PullableScrollView;
import com.ixmevo.managecenter.utils.listview.ZHAdapter;
import com.ixmevo.managecenter.utils.listview.ZHAdapterCallback;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomWorkStatusActivity extends BaseActivity implements BTUtilListener {

    private LinearLayout llEmpty;
    private List<CustomStatus.ListBean> workStatus;
    private ZHAdapter workStatusAdapter;
    private Button btnAdd;
    private ListViewOnScrollview listview;
    private PullableScrollView pullScrollview;
    private String device_id;
    private PullToRefreshLayout pullToRefreshLayout;
    private HashMap<String, String> paramMap;
    private EquipmentViewModel equipmentViewModel;
    private DialogUtils instance;
    private String zigbeemac;
    /**
     * type is parsed to an int and passed as the first argument of sendCmd; bluetoothmac is
     * replaced by the intent extra in onCreate.
     */
    private String type = "205", bluetoothmac = "";

    private boolean hasSuccess = false;

    private boolean hasCmdAck = false;
    /**
     * True from onConnected until a disconnect, connecting, timeout or delete acknowledgement
     * clears it; accessBluetooth uses it to choose between sending now and connecting first.
     */
    private boolean isEnabledCmd = false;
    /**
     * Server id of the status being deleted, kept until the device acknowledges so customStatusDel
     * can send it.
     */
    private int beanId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_work_status);
        instance = DialogUtils.getInstance();
        // Extras are read before initView because the row and button handlers pass device_id and
        // the MACs on.
        device_id = getIntent().getStringExtra("device_id");
        zigbeemac = getIntent().getStringExtra("zigbeemac");
        bluetoothmac = getIntent().getStringExtra("bluetoothmac");
        initView();
        initData();
        clicks();
        // Starts the BLE state in its disconnected form: isEnabledCmd false and no loading dialog.
        initTcpTooth();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_act_top_center)).setText("自定义工作状态");
        btnAdd = findViewById(R.id.btn_add);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullScrollview = (PullableScrollView) findViewById(R.id.pull_scrollview);
        listview = (ListViewOnScrollview) findViewById(R.id.listview);
        // Load-more is disabled because the whole list arrives in one request.
        pullToRefreshLayout.CanLoadmore = false;
        llEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        workStatus = new ArrayList<>();
        // Row i is drawn from workStatus, which initData refills in place, so the adapter always
        // points at the current data.
        workStatusAdapter = new ZHAdapter(workStatus, R.layout.item_custom_work_status, this, new ZHAdapterCallback() {
            @Override
            public void getItemView(int i, View view) {

                ImageView ivDel = (ImageView) view.findViewById(R.id.iv_del);
                ImageView ivEdit = (ImageView) view.findViewById(R.id.iv_edit);
                CustomStatus.ListBean listBean = workStatus.get(i);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                TextView tvBelow = (TextView) view.findViewById(R.id.tv_below);
                TextView tvTop = (TextView) view.findViewById(R.id.tv_top);
                tvName.setText(listBean.getName());
                // A lower bound of 100 shows the lower-limit label followed by "100w"; the upper
                // bound is formatted the same way.
                tvBelow.setText("下限:" + listBean.getDown() + "w");
                tvTop.setText("上限:" + listBean.getUp() + "w");
                ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        instance.showNormalDialog(CustomWorkStatusActivity.this, "确定删除当前状态(加工零件)吗？", "取消", "确认", false);
                        instance.setOnclickRightListener(new DialogUtils.onClicksRight() {
                            @Override
                            public void onClicksRight(View view) {
                                // The delete command is kept in fields and goes out through
                                // cmd(): at once when the link is up, else from onConnected, so
                                // these values must be set before accessBluetooth().
                                cmd = 9;
                                p1 = listBean.getNum();
                                p2 = 0;
                                beanId = listBean.getId();
                                showLoadding();
                                accessBluetooth();
                            }
                        });
                    }
                });
                ivEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CustomWorkStatusActivity.this, DeviceWorkOperareActivity.class);
                        intent.putExtra("device_id", device_id);
                        intent.putExtra("zigbeemac", getIntent().getStringExtra("zigbeemac"));
                        intent.putExtra("bluetoothmac", getIntent().getStringExtra("bluetoothmac"));
                        // An existing status passes its number as a string, while the add button
                        // sends "-1" in the same extra.
                        intent.putExtra("sn", String.valueOf(listBean.getNum()));
                        intent.putExtra("name", listBean.getName());
                        intent.putExtra("up", listBean.getUp());
                        intent.putExtra("down", listBean.getDown());
                        intent.putExtra("id", String.valueOf(listBean.getId()));
                        // Request 101 is answered in onActivityResult, which reloads only when the
                        // result code is also 101.
                        startActivityForResult(intent, 101);
                    }
                });
            }
        });
        listview.setAdapter(workStatusAdapter);
    }

    private void initData() {
        // Three callbacks: initData() after the list loads, initData(String) after a
        // message-carrying success (the delete path here), and initFailed for errors.
        equipmentViewModel = new EquipmentViewModel(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                // Clearing and refilling the same list object keeps the adapter's reference valid.
                workStatus.clear();
                workStatus.addAll(equipmentViewModel.getCustomStatusList());
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                workStatusAdapter.notifyDataSetChanged();
                // An empty result hides the list and shows the empty view instead.
                if (workStatus.size() > 0) {
                    listview.setVisibility(View.VISIBLE);
                    llEmpty.setVisibility(View.GONE);
                } else {
                    listview.setVisibility(View.GONE);
                    llEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void initData(String msg) {
                super.initData(msg);
                dissmissLoadding();
                // Shows the delete-success text, then fetches the list again so the removed row
                // disappears.
                showToast("删除成功");
                getStatus();
            }

            @Override
            public void initFailed(Object obj) {
                dissmissLoadding();
                // Ends a pending pull-to-refresh in its failed state and shows the failure
                // object's text.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                showToast(obj.toString());
            }
        });
        getStatus();
    }

    private void getStatus() {
        // paramMap is built once and reused, so pull-to-refresh and the post-edit reload send the
        // same device_id that getStatus stored.
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        showLoadding();
        paramMap.put("device_id", device_id);
        equipmentViewModel.getDeviceCustomStatus(paramMap);
    }

    private void clicks() {
        RxView.clicks(btnAdd).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent = new Intent(CustomWorkStatusActivity.this, DeviceWorkOperareActivity.class);
                intent.putExtra("device_id", device_id);
                intent.putExtra("zigbeemac", getIntent().getStringExtra("zigbeemac"));
                intent.putExtra("bluetoothmac", getIntent().getStringExtra("bluetoothmac"));
                intent.putExtra("sn", "-1");
                startActivityForResult(intent, 101);
            }
        });

        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // No loading dialog here; the pull header shows progress and initData ends it
                // through refreshFinish.
                equipmentViewModel.getDeviceCustomStatus(paramMap);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the enable-Bluetooth prompt from startBluetooth; approval resumes the
        // pending command.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            accessBluetooth();
        } else if (requestCode == 2) {
            // Declined: the delete waits for nothing, so its loading dialog goes.
            dissmissLoadding();
        }
        if (requestCode == 101 && resultCode == 101) {
            showLoadding();
            equipmentViewModel.getDeviceCustomStatus(paramMap);
        }
    }


    private BleUtil bleUtil;

    /**
     * p1, p2 and cmd are the command code and its two parameters for sendCmd; the delete confirm
     * overwrites them with 9, the status number and 0.
     */
    private int p1 = 30;
    private int p2 = 0;
    private int cmd = 2;

    private void initTcpTooth() {
        // Reuses the disconnect handler so the initial flags and dialog match a dropped link.
        onDisConnected(null);
    }


    private void cmd() {
        // All three identifiers must be non-empty; type is the constant "205", so parsing yields
        // 205.
        if (zigbeemac.length() > 0 && type.length() > 0 && bluetoothmac.length() > 0) {
            int typeInt = Integer.parseInt(type);
            if (bleUtil == null) {
                // Returns silently until connect has created bleUtil.
                return;
            }
            String msg = bleUtil.sendCmd(
                    typeInt,
                    zigbeemac,
                    cmd, p1,
                    p2, bluetoothmac);
            // A non-null return from sendCmd is shown to the user as a toast.
            if (msg != null) {
                showToast(msg);
            }
        } else {
            showToast("ZigBee和蓝牙mac以及class均不能为空");
        }
    }


    // 准备蓝牙
    private void accessBluetooth() {
        // With a live link the stored command goes out immediately; otherwise connect starts the
        // link and onConnected sends it.
        if (isEnabledCmd) {
            cmd();
        } else {
            connect();
        }
    }

    @Override
    public void onConnected(BluetoothDevice bluetoothDevice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dissmissLoadding();
                // The flag is set before cmd() so a later delete on this link takes the direct
                // path in accessBluetooth.
                isEnabledCmd = true;
                hasSuccess = true;
                cmd();
            }
        });
    }

    @Override
    public void onDisConnected(BluetoothDevice bluetoothDevice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isEnabledCmd = false;
                dissmissLoadding();
            }
        });
    }

    @Override
    public void onConnecting(BluetoothDevice bluetoothDevice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                debugShowToast("蓝牙接受数据：连接中");
                isEnabledCmd = false;
            }
        });
    }

    @Override
    public void onDisConnecting(BluetoothDevice bluetoothDevice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                debugShowToast("蓝牙接受数据：断开中");
                isEnabledCmd = false;
            }
        });

    }


    @Override
    public void receiveMsg(final int tp, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msg.length() > 0) {
                    JSONObject jsonObject = JSONObject.parseObject(msg);
                    Integer cmd_ = jsonObject.getInteger("cmd");
                    Integer state = jsonObject.getInteger("state");
                    // Only the delete acknowledgement (cmd 9 with state 1) acts; for a status with
                    // id 42 the server receives id "42".
                    if (cmd_ == 9 && state == 1) {
                        // The GATT link is closed and bleUtil dropped, so the next delete builds a
                        // fresh instance in connect.
                        bleUtil.disConnGatt();
                        isEnabledCmd = false;
                        bleUtil = null;
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("id",String.valueOf(beanId));
                        equipmentViewModel.customStatusDel(map);
                    }
                }
            }
        });
    }

    @Override
    public void onStrength(int i) {

    }

    @Override
    public void onModel(int i) {

    }

    @Override
    public void onLeScanStart() {

    }

    @Override
    public void onLeScanStop() {

    }

    @Override
    public void onLeScanDevices(List<BluetoothDevice> list) {

    }

    @Override
    public void connectTimeOut(BluetoothDevice bluetoothDevice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("蓝牙连接超时");
                // Clearing the flag makes the next accessBluetooth try to connect again.
                isEnabledCmd = false;
            }
        });

    }

    @Override
    public void stateOn() {

    }

    @Override
    public void stateOff() {

    }

    @Override
    public void stateTurningOn() {

    }

    @Override
    public void stateTurningOff() {

    }

    // 打开蓝牙
    private void startBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // Without an adapter the loading dialog from the delete confirm is dismissed, because
        // nothing will answer.
        if (mBluetoothAdapter == null) {
            dissmissLoadding();
            showToast("设备不支持蓝牙");// 提示设备不支持蓝牙
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            // 开启蓝牙
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's choice comes back through onActivityResult with request code 2.
            startActivityForResult(intent, 2);
        }
    }



    // 连接蓝牙
    private void connect() {
        // With Bluetooth off, the user is asked to enable it and the command waits for that
        // result. Without an adapter startBluetooth() says so.
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            startBluetooth();
            return;
        }
        // While the flag is true this breaks off the current link instead of connecting.
        if (isEnabledCmd) {
            bleUtil.breakOff();
        } else {
            if (zigbeemac.length() > 0 && bluetoothmac.length() > 0) {
                // bleUtil is created lazily and reused until an acknowledgement nulls it; the
                // listener is set before init so this activity receives every callback.
                if (bleUtil == null) {
                    bleUtil = BleUtil.getNewInstance(this);
                    bleUtil.setBTUtilListener(this);
                    bleUtil.init();
                }
                // The device is looked up by the MAC from the intent; the outcome arrives through
                // onConnected or connectTimeOut.
                BluetoothDevice remoteDevice = bleUtil.getmBtAdapter().getRemoteDevice(bluetoothmac);
                bleUtil.connectLeDevice(remoteDevice);
            } else {
                showToast("ZigBee和蓝牙mac均不能为空");
            }
        }
    }


    @Override
    public void finish() {
        // Closes any open GATT link before the activity finishes, so the connection does not
        // outlive the screen.
        if (bleUtil != null) {
            bleUtil.disConnGatt();
        }
        super.finish();
    }
}
