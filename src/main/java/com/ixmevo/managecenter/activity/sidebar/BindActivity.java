/*
 * Shows whether a card is bound, unbinds it through EquipmentViewModel, and binds a new one by
 * scanning a device QR code, connecting to that device over Bluetooth LE and reading a card number
 * from it. The QR result comes back through the view-model callback, which fills zigbeemac,
 * bluetoothmac, type and id. accessBluetooth then either sends the start command or connects
 * first, and onConnected shows the hint dialog and sends it. receiveMsg takes the JSON replies: a
 * cmd 4 reply carries the card number, which is written to the server before command 3 is sent,
 * and a cmd 3 reply closes the link. The fields cmd, p1 and p2 hold the command cmd() sends, while
 * isEnabledCmd and hasSuccess hold link state shared by the connection callbacks and the timeout
 * handler.
 */
package com.ixmevo.managecenter.activity.sidebar;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixrelix.rclib.ble.BTUtilListener;
import com.ixrelix.rclib.ble.BleUtil;
import com.ixrelix.rclib.net.NettyClient;
import com.ixrelix.rclib.net.tcp.RcTcpReadListener;
import com.ixrelix.rclib.net.tcp.RcTcpStateListener;
import com.ixrelix.rclib.net.tcp.RcTcpUtil;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.model.Device;
import com.ixmevo.managecenter.control.EquipmentViewModel;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.ChangeMAC;
import com.ixmevo.managecenter.utils.DialogUtils;
import com.ixmevo.managecenter.zxing.android.CaptureActivity;
import com.ixmevo.managecenter.zxing.bean.ZxingConfig;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;

/**
 * 一卡通--卡号绑定
 */

public class BindActivity extends BaseActivity implements RcTcpReadListener, RcTcpStateListener, BTUtilListener {
    /**
     * Request code for the scanner; 2 is used for the Bluetooth enable request, and
     * onActivityResult tells the two results apart by these values.
     */
    private int REQUEST_CODE_SCAN = 1;
    private DialogUtils instance;
    /**
     * Cleared by timeOutCheck and set by onConnected; the delayed timeout message acts only while
     * it is still false.
     */
    private boolean hasSuccess = false;//成功获取数据或连接超时
    /**
     * Read only by the what-2 branch of the handler, which resends the current command while this
     * is false.
     */
    private boolean hasCmdAck = false;
    /**
     * Its results arrive through the BaseDataCallBack built in initData, so every server reply
     * lands in those overrides.
     */
    private EquipmentViewModel equipmentViewModel;
    private TextView tvCardNumber;
    private Button btnBind, btnUnbind;
    private LinearLayout llCardMassage,llHint;
    /**
     * Holds the card number and device id last sent to deviceWriteCard; the bind-success callback
     * reads "card" from it to show the masked number.
     */
    private HashMap<String, String> paramMap;
    /**
     * True only from onConnected until a connecting, disconnecting, disconnect or timeout
     * callback, or a cmd 3 reply; accessBluetooth uses it to choose between sending at once and
     * connecting first.
     */
    private boolean isEnabledCmd = false;//连接蓝牙
    /**
     * Filled from the scanned device in the QR callback; cmd() refuses to send unless all three
     * are non-empty, and type must be decimal digits because cmd() parses it.
     */
    private String type = "246", zigbeemac, bluetoothmac = "";
    /**
     * The command and its two parameters that cmd() passes to sendCmd; since they are fields, each
     * caller sets all three just before calling cmd().
     */
    private int cmd = 2, p1 = 30, p2 = 0;
    /**
     * Device id sent with the card number; replaced by the scanned device's id before any card is
     * read.
     */
    private int id=24;
    private BleUtil bleUtil;
    private AlertDialog dialogHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        instance = DialogUtils.getInstance();
        initView();
        initData();
        clicks();
        initBlueTooth();
    }

    /**
     * Sets the start command (2, 30, 0) and sends it if the link is already up; otherwise
     * connect() opens the link and onConnected sends it. It is also the retry path after the user
     * turns Bluetooth on.
     */
    private void accessBluetooth() {
        cmd = 2;
        p1 = 30;
        p2 = 0;
        if (isEnabledCmd) {
            cmd();
        } else {
            connect();
        }

    }

    /**
     * Returns silently when Bluetooth is already on. Otherwise asks the system to enable it with
     * request code 2, and onActivityResult restarts accessBluetooth when the user agrees.
     */
    private void startBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            showToast("设备不支持蓝牙");
            return;
        }
        if (bluetoothAdapter.isEnabled()) {
            return;
        }
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        //请求开通蓝牙并自己获取权限
        startActivityForResult(enableBtIntent, 2);
    }

    private void connect() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is off this only asks to enable it; the retry comes from onActivityResult.
        // Without an adapter startBluetooth() says that the device has no Bluetooth.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            startBluetooth();
            return;
        }
        // Armed before either branch, so a 30-second timeout is pending unless onConnected arrives
        // and removes it; timeOutCheck also resets hasSuccess, so an earlier success does not
        // cancel this one.
        timeOutCheck();
        if (isEnabledCmd) {
            // With a live link this breaks it off instead of connecting again.
            bleUtil.breakOff();
            return;
        }
        if (zigbeemac.length() > 0 && bluetoothmac.length() > 0) {
            // The BleUtil is created once and reused; the cmd 3 reply sets it back to null, so the
            // next bind creates and initializes a fresh one.
            if (bleUtil == null) {
                bleUtil = BleUtil.getNewInstance(this);
                bleUtil.setBTUtilListener(this);
                bleUtil.init();
            }
            BluetoothAdapter mBtAdapter = bleUtil.getmBtAdapter();
            // getRemoteDevice throws IllegalArgumentException unless bluetoothmac is a valid
            // colon-separated address; the value here is the one the QR callback converted through
            // ChangeMAC.
            BluetoothDevice device = mBtAdapter.getRemoteDevice(bluetoothmac);

            bleUtil.connectLeDevice(device);
        } else {
            showToast("ZigBee和蓝牙mac均不能为空");
        }
    }

    /**
     * 蓝牙初始化
     */
    private void initBlueTooth() {
        //添加tcp连接状态监听
        RcTcpUtil.addReadListener(this);
        // Registers this activity for the TCP read and state callbacks; finish() removes both.
        NettyClient.getInstance().setRcTcpStateListener(this);
        // Starts the screen in the disconnected state: onDisConnected(null) clears isEnabledCmd
        // and dismisses the hint dialog if one exists. onChange has an empty body.
        onChange(NettyClient.getInstance().isConnected);
        onDisConnected(null);

    }

    private void initData() {
        // Each override clears the loading indicator shown before its request. initData() shows
        // the bound state with a bind-success toast, select() the unbound state with an
        // unbind-success toast, showData the state matching the card number it gets, and
        // initData(String) handles the QR lookup result.
        equipmentViewModel = new EquipmentViewModel(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                showToast("绑卡成功");
                StringBuffer sb = new StringBuffer(paramMap.get("card"));
                // Masks the card number: replace(3,5) swaps the characters at indices 3 and 4 for
                // five asterisks, so "12345678" becomes "123*****678"; a number shorter than three
                // characters makes replace throw.
                sb.replace(3,5,"*****");
                tvCardNumber.setText("卡号： "+sb);
                btnUnbind.setVisibility(View.VISIBLE);
                btnBind.setVisibility(View.GONE);
                llCardMassage.setVisibility(View.VISIBLE);
                llHint.setVisibility(View.GONE);
                // dialogHint is the dialog opened in onConnected; it closes here once the server
                // confirms the bind.
                dialogHint.dismiss();

            }

            @Override
            public void select() {
                super.select();
                dissmissLoadding();
                showToast("解绑成功");
                btnUnbind.setVisibility(View.GONE);
                btnBind.setVisibility(View.VISIBLE);
                llCardMassage.setVisibility(View.GONE);
                llHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void showData(String data) {
                super.showData(data);
                dissmissLoadding();

                // An empty string means no card is bound, so the unbind button and card panel hide
                // and the bind button and hint show; a non-empty number is masked as in the bind
                // callback.
                if (data.length() > 0) {
                    StringBuffer sb = new StringBuffer(data);
                    sb.replace(3,5,"*****");
                    tvCardNumber.setText("卡号： " + sb);
                    btnUnbind.setVisibility(View.VISIBLE);
                    btnBind.setVisibility(View.GONE);
                }
                btnUnbind.setVisibility(data.length() > 0 ? View.VISIBLE : View.GONE);
                btnBind.setVisibility(data.length() > 0 ? View.GONE : View.VISIBLE);
                llCardMassage.setVisibility(data.length() > 0 ? View.VISIBLE : View.GONE);
                llHint.setVisibility(data.length() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void initData(String data) {
                super.initData(data);
                dissmissLoadding();
                //扫描二维码返回数据
                Device.DevicesBean qrDevice = equipmentViewModel.getQrDevice();
                zigbeemac = qrDevice.getZigbeemac();
                // The Bluetooth address is converted through ChangeMAC before connect() hands it
                // to getRemoteDevice.
                bluetoothmac = new ChangeMAC().changeToBinary(qrDevice.getBluetoothmac());
                type = qrDevice.getDevice().getType();
                // Only type "246" goes on to the Bluetooth step; any other scanned device ends
                // with a toast and no connection.
                if (type.equals("246")) {//是一卡通//扫码后现执行设备的接触配对等特定命令
                    id = qrDevice.getId();
                    accessBluetooth();
                } else {
                    showToast("设备不支持绑卡功能");
                }
            }

            @Override
            public void initFailed(Object code) {
                dissmissLoadding();
                showToast(code.toString());
            }
        });
        showLoadding();
        equipmentViewModel.getCardStatus();
    }

    //绑卡提示
    private void hintDialog() {
        // A new dialog is created on each onConnected and replaces the reference, so only the
        // latest one can be dismissed through dialogHint.
        dialogHint = new AlertDialog.Builder(this, R.style.MyDialog).create();
        dialogHint.setCanceledOnTouchOutside(false);
        dialogHint.show();
        dialogHint.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && bleUtil != null) {
                    cmd = 3;
                    p1 = 0;
                    p2 = 0;
                    cmd();
                }
                // Returning false keeps normal key handling, so back still dismisses the dialog.
                // Only the release of back stops the session; other keys and the press do not.
                return false;
            }
        });
        Window window = dialogHint.getWindow();
        window.setContentView(R.layout.dialog_card);
        ImageView ivClose=window.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a BleUtil exists, closing the dialog sends command 3 first; its reply in
                // receiveMsg closes the link.
                if (bleUtil != null) {
                    cmd = 3;
                    p1 = 0;
                    p2 = 0;
                    cmd();
                }
                dialogHint.dismiss();
            }
        });


    }

    private void clicks() {
        // RxView.clicks emits one event per tap, so each tap on unbind shows the loading indicator
        // and starts a new request.
        RxView.clicks(btnUnbind).subscribe(new Consumer<Object>() { //解绑
            @Override
            public void accept(Object o) throws Exception {
                showLoadding();
                equipmentViewModel.unBindCard();
            }
        });
        RxView.clicks(btnBind).subscribe(new Consumer<Object>() { //绑定
            @Override
            public void accept(Object o) throws Exception {
                // A confirmation dialog comes before scanning. OK asks for camera permission, then
                // starts the scanner.
                final AlertDialog dialog = new AlertDialog.Builder(BindActivity.this, R.style.MyDialog).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                Window window = dialog.getWindow();
                window.setContentView(R.layout.dialog_scan);
                TextView bt_ok = window.findViewById(R.id.bt_ok);
                ImageView ivClose=window.findViewById(R.id.iv_close);
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                bt_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AndPermission.with(BindActivity.this)
                                .permission(Manifest.permission.CAMERA)
                                .onGranted(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        // Camera permission is allowed.

                                        Intent intent = new Intent(BindActivity.this, CaptureActivity.class);
                                        ZxingConfig config = new ZxingConfig();
                                        config.setPlayBeep(true);
                                        config.setShake(true);
                                        config.setFullScreenScan(false);
                                        intent.putExtra("zxingConfig", config);
                                        startActivityForResult(intent, REQUEST_CODE_SCAN);

                                    }
                                }).onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                //Camera permission is not allowed.
                                Uri packageURI = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                // Opens the app's system settings page so the user can grant the
                                // camera permission there; the toast tells them to.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                Toast.makeText(BindActivity.this, "请在设置中获取权限", Toast.LENGTH_LONG).show();
                            }
                        }).start();
                    }
                });
            }
        });
    }

    private void initView() {
        tvCardNumber = findViewById(R.id.tv_card_number);
        TextView tv_act_top_center = findViewById(R.id.tv_act_top_center);
        tv_act_top_center.setText("绑定一卡通");
        btnBind = findViewById(R.id.btn_bind);
        btnUnbind = findViewById(R.id.btn_unbind);
        llCardMassage = findViewById(R.id.ll_card_massage);
        llHint = findViewById(R.id.ll_hint);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner returns the decoded text in "codedContent"; it is posted as qrcode_content
        // and the lookup result arrives in the initData(String) callback.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                HashMap<String, Object> map = new HashMap<>();
                map.put("qrcode_content", content);
                showLoadding();
                equipmentViewModel.deviceQrcode(map);
            }
        }
        // Request code 2 is the enable request from startBluetooth; if the user declines, nothing
        // further happens.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                accessBluetooth();
            }
        }
    }


    /**
     * Posts what 1 on the handler after 30000 ms; repeated calls leave several pending messages,
     * and onConnected removes all of them at once.
     */
    private void timeOutCheck() {
        hasSuccess = false;
        handler.sendEmptyMessageDelayed(1, 30000);
    }

    //发送模块指令
    private void cmd() {
        // sendCmd is called only here; with any of the three fields empty a toast shows instead.
        // With no bleUtil it returns silently, so a command is dropped until connect() has created
        // one. type must parse as a decimal int, e.g. "246" gives 246, or parseInt throws.
        if (zigbeemac.length() > 0 && type.length() > 0 && bluetoothmac.length() > 0) {

            int typeInt = Integer.parseInt(type);
            if (bleUtil == null) return;
            // A non-null return is an error text, shown as a toast.
            String error = bleUtil.sendCmd(typeInt, zigbeemac, cmd, p1, p2, bluetoothmac);
            if (error != null) {
                showToast(error);
            }
        } else {
            showToast("ZigBee和蓝牙mac以及class均不能为空");
        }
    }

    /**
     * Created on the main thread, so its messages run there. What 1 is the connection timeout
     * posted by timeOutCheck; what 2 resends the current command.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // If the link came up within the 30 seconds, hasSuccess is true and nothing
                    // happens. Otherwise the timeout toast shows, connectTimeOut clears
                    // isEnabledCmd, and the pending GATT connection is dropped.
                    if (!hasSuccess) {
                        showToast("连接超时");
                        connectTimeOut(null);
                        if (bleUtil != null) {
                            bleUtil.disConnGatt();
                        }
                    }
                    break;
                case 2:
                    if (!hasCmdAck) {
                        cmd();
                    }
                    break;
            }
        }
    };

    @Override
    public void onChange(boolean isBlueToothRxConnected) {

    }

    @Override
    public void readMsg(String message) {


    }

    @Override
    public void onConnected(BluetoothDevice device) {
        // Each BleUtil callback is wrapped in runOnUiThread, so the dialog and shared fields are
        // touched only on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The hint dialog exists before cmd() sends the start command, since the replies
                // in receiveMsg dismiss it. The pending timeout is removed so the handler cannot
                // tear down the link now that it is up.
                hintDialog();
                isEnabledCmd = true;
                hasSuccess = true;
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                cmd();
            }
        });
    }

    @Override
    public void onDisConnected(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                debugShowToast("蓝牙接受数据：已断开");
                isEnabledCmd = false;

                if (dialogHint != null) {
                    dialogHint.dismiss();
                }
            }
        });

    }

    @Override
    public void connectTimeOut(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                debugShowToast("蓝牙连接超时");
                showToast("蓝牙连接超时");

                isEnabledCmd = false;
            }
        });
    }

    @Override
    public void onConnecting(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                debugShowToast("蓝牙接受数据：连接中");

                isEnabledCmd = false;
            }
        });
    }

    @Override
    public void onDisConnecting(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                debugShowToast("蓝牙接受数据：断开中");
                isEnabledCmd = false;
            }
        });
    }

    @Override
    public void receiveMsg(int code, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.length() > 0) {
                    JSONObject jsonObject = JSONObject.parseObject(message);
                    // This local cmd hides the field of the same name, so the field is set through
                    // BindActivity.this.cmd below.
                    Integer cmd = jsonObject.getInteger("cmd");
                    // A cmd 4 reply carries the card read. A card value of 0 is handled as a
                    // reader fault: the session is stopped with command 3 and a dialog reports it.
                    // Any other value, e.g. 12345678, is sent with device_id to deviceWriteCard,
                    // and command 3 follows.
                    if (cmd == 4) {
                        if("0".equals(jsonObject.getInteger("card").toString())){
                            dialogHint.dismiss();
                            if (bleUtil != null) {
                                BindActivity.this.cmd = 3;
                                p1 = 0;
                                p2 = 0;
                                cmd();
                            }
                            isEnabledCmd = false;
                            instance.showNormalDialog(BindActivity.this, "读卡器故障，请联系技术！", null, "确认", false);
                        }else {
                            showLoadding();
                            paramMap = new HashMap<>();
                            paramMap.put("card", jsonObject.getInteger("card").toString());
                            paramMap.put("device_id", String.valueOf(id));
                            equipmentViewModel.deviceWriteCard(paramMap);
                            BindActivity.this.cmd = 3;
                            p1 = 0;
                            p2 = 0;
                            cmd();
                        }

                    }
                    // The reply to command 3 ends the session: the link is dropped and bleUtil is
                    // set to null, so the next bind starts from a new instance. When bleUtil is
                    // already null, the reply is ignored.
                    if (cmd == 3) {
                        if (bleUtil != null) {
                            dialogHint.dismiss();
                            bleUtil.disConnGatt();
                            isEnabledCmd = false;
                            bleUtil = null;
                        }
                    }
                }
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
    public void onStrength(int strength) {

    }

    @Override
    public void onModel(int model) {

    }




    /**
     * Cleanup is tied to finish(). It removes the listeners added in initBlueTooth(), breaks off a
     * live BLE link or drops one still connecting, and removes pending timeout and resend
     * messages so they cannot fire after finishing.
     */
    @Override
    public void finish() {
        RcTcpUtil.removeReadListener(this);
        NettyClient.getInstance().setRcTcpStateListener(null);

        if (isEnabledCmd) {//点击完成须断开蓝牙
            bleUtil.breakOff();
        } else if (bleUtil != null) {
            // A connection still being attempted is dropped, so it cannot report back later.
            bleUtil.disConnGatt();
        }
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        super.finish();
    }
}
