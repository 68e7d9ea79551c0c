/*
 * Lets a user define or edit a named power range for a device over Bluetooth LE, then saves that
 * range to the server. Each action stages a command code and two parameters in the cmd, p1 and p2
 * fields and calls connect(). onConnected then sends them through cmd(), so the fields must be set
 * before connecting. Start (cmd 7) asks the device for a power reading, which receiveMsg folds
 * into the range fields before showing a dialog whose buttons send cmd 10. Submit sends cmd 8 with
 * a status number and the packed range. A state 1 reply disconnects and posts the range through
 * EquipmentViewModel, whose success callback returns result 101 and finishes.
 */
package com.ixmevo.managecenter.activity.equipment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixrelix.rclib.ble.BTUtilListener;
import com.ixrelix.rclib.ble.BleUtil;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.control.EquipmentViewModel;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;

public class DeviceWorkOperareActivity extends BaseActivity implements BTUtilListener {
    private boolean hasSuccess = false;
    private boolean hasCmdAck = false;
    /**
     * Set true only in onConnected and cleared on disconnect, connecting, timeout and the cmd 8
     * and 10 replies; while true, cmd() can send over the open link.
     */
    private boolean isEnabledCmd = false;
    private BleUtil bleUtil;
    private String zigbeemac;
    private String bluetoothmac = "";
    /**
     * Parsed as an int in cmd() and passed to sendCmd as the destination class.
     */
    private String type = "205";
    /**
     * Together with cmd and p2, holds the next command; onConnected sends whatever these fields
     * contain at that moment.
     */
    private int p1 = 30;
    private int p2 = 0;
    private int cmd = 2;


    private EditText etName, etTopPower, etBelowPower;
    private Button btnStart, btnSubmit;
    private AlertDialog dialog;
    private EquipmentViewModel equipmentViewModel;
    /**
     * A value of "-1" means a new status whose number must first be fetched from the server; it
     * also tells initView whether to preload edit fields.
     */
    private String sn;
    private String device_id;
    /**
     * Set only in edit mode; when present, customStatusAdd calls the edit endpoint instead of add.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_work_operare);
        device_id = getIntent().getStringExtra("device_id");
        zigbeemac = getIntent().getStringExtra("zigbeemac");
        bluetoothmac = getIntent().getStringExtra("bluetoothmac");
        sn = getIntent().getStringExtra("sn");

        // Extras are read first because initView checks sn; initData and clicks follow initView
        // because their callbacks read the edit fields.
        initView();
        initData();
        clicks();
        initTcpTooth();
    }

    private void initData() {
        equipmentViewModel = new EquipmentViewModel(new BaseDataCallBack() {
            @Override
            public void initData() {
                // Called when the add or edit request from customStatusAdd succeeds; hands result
                // code 101 and the original intent back to the caller.
                dissmissLoadding();
                Intent it = getIntent();
                setResult(101, it);
                DeviceWorkOperareActivity.this.finish();
            }

            @Override
            public void initData(String data) {
                super.initData(data);
                cmd = 8;
                // The server returned the new status number; it replaces sn so customStatusAdd
                // later saves under it, and it goes out as p1 with cmd 8, just as submit does for
                // an existing sn.
                sn = data;
                p1 = Integer.parseInt(data);
                // Top power goes in the high 16 bits and bottom power in the low bits, as in the
                // submit handler.
                p2 = Integer.parseInt(etTopPower.getText().toString()) << 16 & 0xFFFF0000 | Integer.parseInt(etBelowPower.getText().toString());
                connect();
            }

            @Override
            public void initFailed(Object err) {
                dissmissLoadding();
                showToast(err.toString());
            }
        });
    }

    /**
     * 初始化蓝牙连接状态
     */
    private void initTcpTooth() {
        // Reuses the disconnect handler to clear isEnabledCmd and any loading indicator on the UI
        // thread.
        onDisConnected(null);
    }

    private void cmd() {
        // Both MACs and the class string must be non-empty before anything is sent.
        if (zigbeemac.length() > 0 && type.length() > 0 && bluetoothmac.length() > 0) {


            int dstclass = Integer.parseInt(type);
            // Without a BleUtil there is no link, so nothing is sent and no message is shown.
            if (bleUtil == null) {
                return;
            }
            String mess = bleUtil.sendCmd(dstclass, zigbeemac, cmd, p1, p2, bluetoothmac);
            // A non-null return from sendCmd is shown to the user as a message.
            if (mess != null) {
                showToast(mess);
            }
        } else {
            showToast("ZigBee和蓝牙mac以及class均不能为空");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from the enable-Bluetooth prompt in startBluetooth; once the user
        // accepts, the staged command is sent or a connection is started.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            accessBluetooth();
        }
    }

    private void accessBluetooth() {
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
                // Sends the command that was staged before connect().
                dissmissLoadding();
                isEnabledCmd = true;
                hasSuccess = true;
                cmd();
            }
        });
    }

    /**
     * 初始化按钮事件
     */
    private void clicks() {
        RxView.clicks(btnSubmit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (!checkEdit()) return;

                // For a new status, the number comes from getCustomStatusNum, whose callback
                // stages cmd 8 and connects; otherwise the existing sn is used directly.
                if ("-1".equals(sn)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("device_id", device_id);
                    equipmentViewModel.getCustomStatusNum(map);
                } else {
                    cmd = 8;
                    p1 = Integer.parseInt(sn);
                    // Example: top 200 and bottom 100 give 200<<16 = 0x00C80000, and OR-ing in 100
                    // gives 0x00C80064, which is 13107300.
                    p2 = (Integer.parseInt(etTopPower.getText().toString()) << 16) & 0xFFFF0000 | Integer.parseInt(etBelowPower.getText().toString());
                    connect();
                }
            }
        });

        RxView.clicks(btnStart).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (etName.getText().toString().length() == 0) {
                    showToast("请输入状态名称");
                    return;
                }
                // Cmd 7 with zero parameters asks the device for a reading; the reply is handled
                // in receiveMsg.
                cmd = 7;
                p1 = 0;
                p2 = 0;
                connect();
            }
        });
    }

    /**
     * 校验输入
     */
    private Boolean checkEdit() {
        // Only the exact text "0" is rejected for the top limit, so "00" passes; the bottom limit
        // may be 0.
        if (etName.getText().toString().length() == 0) {
            showToast("请输入状态名称");
            return false;
        }

        if (etTopPower.getText().toString().length() == 0) {
            showToast("请输入上限功率");
            return false;
        }

        if ("0".equals(etTopPower.getText().toString())) {
            showToast("上限功率不能为0");
            return false;
        }

        if (etBelowPower.getText().toString().length() == 0) {
            showToast("请输入下限功率");
            return false;
        }

        return true;
    }

    @Override
    public void onDisConnected(BluetoothDevice bluetoothDevice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After any disconnect, the next connect() opens a new link instead of reusing
                // this one.
                isEnabledCmd = false;
                dissmissLoadding();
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
    public void onLeScanDevices(List<BluetoothDevice> list) {

    }

    @Override
    public void onLeScanStart() {

    }

    @Override
    public void onLeScanStop() {

    }


    //接收蓝牙数据

    @Override
    public void receiveMsg(int i, String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Empty messages are ignored; any other message must parse as a JSON object
                // carrying an integer cmd.
                if (s.length() > 0) {
                    JSONObject jsonresultobj = JSONObject.parseObject(s);
                    Integer cmd = jsonresultobj.getInteger("cmd");

                    // A cmd 7 reply widens the range to include the reported power. For example,
                    // with bottom 100, top 200 and power 250, top becomes 250. A bottom of "1" and
                    // an empty field are always replaced.
                    if (cmd == 7) {
                        Integer p = jsonresultobj.getInteger("power");

                        if ("1".equals(etBelowPower.getText().toString()) || etBelowPower.getText().length() == 0 || Integer.parseInt(etBelowPower.getText().toString()) > p) {
                            etBelowPower.setText(p.toString());
                        }

                        if (etTopPower.getText().length() == 0 || Integer.parseInt(etTopPower.getText().toString()) < p) {
                            etTopPower.setText(p.toString());
                        }

                        // The dialog opens on the first reading; later cmd 7 replies only update
                        // the fields while it is visible.
                        if (dialog == null || !dialog.isShowing()) {
                            mark();
                        }
                    }

                    if (cmd == 10) {
                        // A cmd 10 reply ends the session only while the dialog is up: it closes
                        // the dialog, drops the link and nulls bleUtil so the next connect()
                        // builds a fresh one.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            bleUtil.disConnGatt();
                            isEnabledCmd = false;
                            bleUtil = null;
                        }
                    }

                    // Both cmd 8 outcomes tear down the link first; only state 1 goes on to save
                    // the range on the server.
                    if (cmd == 8 && jsonresultobj.getInteger("state") == 1) {
                        bleUtil.disConnGatt();
                        isEnabledCmd = false;
                        bleUtil = null;
                        customStatusAdd();
                    } else if (cmd == 8 && jsonresultobj.getInteger("state") == 0) {
                        bleUtil.disConnGatt();
                        isEnabledCmd = false;
                        bleUtil = null;
                        showToast("添加失败");
                    }
                }
            }
        });
    }

    @Override
    public void connectTimeOut(BluetoothDevice bluetoothDevice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("蓝牙连接超时");
                isEnabledCmd = false;
            }
        });
    }

    @Override
    public void onModel(int i) {

    }

    @Override
    public void onStrength(int i) {

    }

    @Override
    public void stateOff() {

    }

    @Override
    public void stateTurningOff() {

    }

    @Override
    public void stateTurningOn() {

    }

    @Override
    public void stateOn() {

    }

    /**
     * 请求添加或编辑状态
     */
    private void customStatusAdd() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("device_id", device_id);
        map.put("num", sn);
        map.put("name", etName.getText().toString());
        map.put("up", etTopPower.getText().toString());
        map.put("down", etBelowPower.getText().toString());

        // id is present only when editing, so it both travels in the request and selects edit over
        // add.
        if (id != null) {
            map.put("id", id);
        }

        // The view model callbacks dismiss this loading indicator: initData on success, initFailed
        // on error.
        showLoadding();
        if (id != null) {
            equipmentViewModel.deviceCustomStatusEdit(map);
        } else {
            equipmentViewModel.deviceCustomStatusAdd(map);
        }


    }

    /**
     * 初始化界面
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_act_top_center)).setText("加工零件");
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnStart = (Button) findViewById(R.id.btn_start);
        etBelowPower = (EditText) findViewById(R.id.et_below_power);
        etTopPower = (EditText) findViewById(R.id.et_top_power);
        etName = (EditText) findViewById(R.id.et_name);

        // Stored limits may carry decimals and are truncated to whole numbers, so "120.7" shows as
        // 120; submit later reads these fields with Integer.parseInt.
        if (!"-1".equals(sn)) {
            String name = getIntent().getStringExtra("name");
            String up = getIntent().getStringExtra("up");
            String down = getIntent().getStringExtra("down");
            id = getIntent().getStringExtra("id");

            etName.setText(name);
            etBelowPower.setText(String.valueOf((int) Float.parseFloat(down)));
            etTopPower.setText(String.valueOf((int) Float.parseFloat(up)));
        }
    }

    /**
     * 开机成功提示框
     */
    private void mark() {
        if (dialog == null) {
            // Created once and reused afterwards; taps outside do not close it, so the device must
            // be told to stop.
            dialog = new AlertDialog.Builder(this, R.style.MyDialog).create();
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();

        final Window window = dialog.getWindow();
        // The content view is set after show() each time the dialog opens, and the listeners below
        // are bound again to the new views.
        window.setContentView(R.layout.dialog_mark);
        TextView tvStop = (TextView) window.findViewById(R.id.tv_stop);

        ImageView btnClosed = (ImageView) window.findViewById(R.id.iv_custom_status_closed);

        // Both the close icon and the stop text send cmd 10 over the still-open link; the dialog
        // closes only when the device replies.
        btnClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmd = 10;
                p1 = 0;
                p2 = 0;
                cmd();
            }
        });


        tvStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmd = 10;
                p1 = 0;
                p2 = 0;
                cmd();
            }
        });
    }

    /**
     * 打开手机蓝牙
     */
    private void startBluetooth() {
        BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter ba = bm.getAdapter();
        // A null adapter means the phone has no Bluetooth hardware.
        if (ba == null) {
            showToast("设备不支持蓝牙");
            return;
        }

        // The result arrives in onActivityResult with request code 2; if Bluetooth is already
        // enabled, nothing happens.
        if (!ba.isEnabled()) {
            Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(i, 2);
        }
    }

    private void connect() {
        // With Bluetooth off, the staged command waits for the enable prompt, and accessBluetooth
        // resumes it.
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            startBluetooth();
            return;
        }

        if (isEnabledCmd) {
            bleUtil.breakOff();
            return;
        }
        if (zigbeemac.length() <= 0 || bluetoothmac.length() <= 0) {
            showToast("ZigBee和蓝牙mac均不能为空");
            return;
        }
        // A BleUtil is created on first use and again after each teardown, with this activity
        // registered for its callbacks.
        if (bleUtil == null) {
            bleUtil = BleUtil.getNewInstance(this);
            bleUtil.setBTUtilListener(this);
            bleUtil.init();
        }
        // The outcome of the connection arrives later through onConnected or connectTimeOut.
        BluetoothDevice device = bleUtil.getmBtAdapter().getRemoteDevice(bluetoothmac);
        bleUtil.connectLeDevice(device);
    }

    @Override
    public void finish() {
        // Paths that already nulled bleUtil after a cmd 8 or 10 reply skip this disconnect.
        if (bleUtil != null) {
            bleUtil.disConnGatt();
        }
        super.finish();
    }

}
