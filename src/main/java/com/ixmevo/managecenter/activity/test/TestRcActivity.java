/*
 * A test screen that opens a Bluetooth LE link with BleUtil, sends a command to a ZigBee MAC over
 * it, and shows the TCP link state and TCP messages. connect() arms a 30 s timeout as handler
 * message 1 before the LE attempt. onConnected clears the timeout and sends the command at once.
 * Each successful cmd() queues message 2, which re-sends every 3 s until receiveMsg reports a
 * reply. The enabled state of the command button doubles as the "LE link is up" flag for connect()
 * and finish(). finish() undoes the listener setup from onCreate and drops pending handler
 * messages.
 */
package com.ixmevo.managecenter.activity.test;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelix.rclib.ble.BTUtilListener;
import com.ixrelix.rclib.ble.BleUtil;
import com.ixrelix.rclib.net.NettyClient;
import com.ixrelix.rclib.net.controller.TcpController;
import com.ixrelix.rclib.net.tcp.RcTcpReadListener;
import com.ixrelix.rclib.net.tcp.RcTcpStateListener;
import com.ixrelix.rclib.net.tcp.RcTcpUtil;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.global.BaseActivity;

import java.util.List;

public class TestRcActivity extends BaseActivity implements RcTcpReadListener, RcTcpStateListener, View.OnClickListener, BTUtilListener {

    private TextView bleTextView;
    private TextView tcpTextView;
    private TextView bleDataText;
    private TextView tcpDataText;
    private EditText editTextZigbeeMac;
    private EditText editTextBleMac;
    private EditText editTextClass;
    private EditText editTextP1, editTextP2, editTextCmd;
    private Button btnConnect;
    private Button btnCmd;
    private BleUtil bleUtil;
    /**
     * Cleared by timeOutCheck and set by onConnected. Message 1 reads it 30 s later to decide
     * whether the attempt timed out.
     */
    private boolean hasSuccess = false;
    /**
     * Cleared before each send and set by any reply. While it stays false, message 2 re-sends the
     * command every 3 s.
     */
    private boolean hasCmdAck = false;


    /**
     * Registers for TCP reads and TCP state, then sets the initial labels. onChange gets the
     * current NettyClient state, so the label is right before any callback arrives.
     * onDisConnected(null) leaves the command button disabled until a link exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_rc);
        bleTextView = findViewById(R.id.activity_main_ble_state);
        tcpTextView = findViewById(R.id.activity_main_tcp_state);
        editTextZigbeeMac = findViewById(R.id.activity_main_edit_zigbee_mac);
        editTextBleMac = findViewById(R.id.activity_main_edit_ble_mac);
        editTextClass = findViewById(R.id.activity_main_edit_class);
        editTextCmd = findViewById(R.id.activity_main_edit_cmd);
        editTextP1 = findViewById(R.id.activity_main_edit_p1);
        editTextP2 = findViewById(R.id.activity_main_edit_p2);
        btnConnect = findViewById(R.id.activity_btn_connect);
        btnCmd = findViewById(R.id.activity_btn_cmd);
        bleDataText = findViewById(R.id.activity_main_ble_data);
        tcpDataText = findViewById(R.id.activity_main_tpc_data);
        RcTcpUtil.addReadListener(this);
        NettyClient.getInstance().setRcTcpStateListener(this);
        onChange(NettyClient.getInstance().isConnected);
        onDisConnected(null);
    }

    /**
     * btnCmd is enabled only from onConnected until the next disconnecting, disconnected,
     * connecting or timeout callback, so breakOff runs only on a live link. Removing messages 1
     * and 2 keeps the timeout and the resend from firing after the screen closes.
     */
    @Override
    public void finish() {
        RcTcpUtil.removeReadListener(this);
        NettyClient.getInstance().setRcTcpStateListener(null);
        if (btnCmd.isEnabled()) {
            bleUtil.breakOff();
        }
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        unSubMac();
        super.finish();
    }

    @Override
    public void readMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tcpDataText.setText(msg);
            }
        });
    }

    @Override
    public void onChange(final boolean isConnect) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isConnect) {
                    tcpTextView.setText("TCP接受数据：已连接");
                } else {
                    tcpTextView.setText("TCP接受数据：已断开");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.activity_btn_sub:
                subMac();
                break;
            case R.id.activity_btn_unsub:
                unSubMac();
                break;
            case R.id.activity_btn_connect:
                connect();
                break;
            case R.id.activity_btn_cmd:
                cmd();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the result of subscribeDevice in a toast. The MAC is passed untrimmed here, while
     * connect() and cmd() trim it.
     */
    private void subMac() {
        if (editTextZigbeeMac.getText().toString().length() > 0) {
            showToast("订阅当前mac：" + TcpController.subscribeDevice(editTextZigbeeMac.getText().toString()));
        } else {
            showToast("请输入mac");
        }
    }

    private void unSubMac() {
        if (editTextZigbeeMac.getText().toString().length() > 0) {
            showToast("取消订阅当前mac：" + TcpController.unsubscribeDevice(editTextZigbeeMac.getText().toString()));
        } else {
            showToast("请输入mac");
        }
    }

    /**
     * Toggles the link. When connected, the press disconnects; otherwise both MACs are required,
     * the Bluetooth one a valid address. The 30 s timeout is armed on every connection attempt.
     */
    private void connect() {
        // getDefaultAdapter returns null on a device without Bluetooth, so both the null case and
        // the disabled case stop here.
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showToast("蓝牙未开启");
            return;
        }
        // An enabled command button means the link is up, so this press disconnects instead of
        // connecting.
        if (btnCmd.isEnabled()) {
            bleUtil.breakOff();
        } else if (editTextZigbeeMac.getText().toString().length() > 0 && editTextBleMac.getText().toString().length() > 0) {
            if (!BluetoothAdapter.checkBluetoothAddress(editTextBleMac.getText().toString().trim())) {
                showToast("蓝牙mac格式不正确");
                return;
            }
            timeOutCheck();
            // BleUtil is created and initialised only on the first attempt, then reused by later
            // ones.
            if (bleUtil == null) {
                bleUtil = BleUtil.getNewInstance(this);
                bleUtil.setBTUtilListener(this);
                bleUtil.init();
            }
            // The address was checked above; getRemoteDevice throws IllegalArgumentException for one
            // that is not like 00:11:22:AA:BB:CC.
            BluetoothDevice bluetoothDevice = bleUtil.getmBtAdapter().getRemoteDevice(editTextBleMac.getText().toString().trim());
            bleUtil.connectLeDevice(bluetoothDevice);
        } else {
            showToast("ZigBee和蓝牙mac均不能为空");
        }
    }

    /**
     * sendCmd returning null counts as sent; any other value is an error text shown as a toast.
     * After a send, the handler calls this method again when message 2 arrives, and that call
     * queues the next message 2. Example: send at 0 s with no reply, resends at 3 s and 6 s; a
     * reply at 7 s sets the ack and removes the message due at 9 s.
     */
    private void cmd() {
        if (editTextZigbeeMac.getText().toString().length() > 0 && editTextClass.getText().toString().length() > 0 && editTextBleMac.getText().toString().length() > 0
                && editTextCmd.getText().toString().length() > 0 && editTextP1.getText().toString().length() > 0 && editTextP2.getText().toString().length() > 0) {
            // The length checks rule out only empty text, so the class, cmd, p1 and p2 fields must
            // hold decimal integers for parseInt.
            int classId = Integer.parseInt(editTextClass.getText().toString());
            String zigbeeMac = editTextZigbeeMac.getText().toString().trim();
            String blemac = editTextBleMac.getText().toString().trim();
            int cmd = Integer.parseInt(editTextCmd.getText().toString());
            int p1 = Integer.parseInt(editTextP1.getText().toString());
            int p2 = Integer.parseInt(editTextP2.getText().toString());
            String result = bleUtil.sendCmd(classId, zigbeeMac, cmd, p1, p2, blemac);
            if (result != null) {
                showToast(result);
            } else {
                hasCmdAck = false;
                handler.sendEmptyMessageDelayed(2, 3000);
            }
        } else {
            showToast("ZigBee和蓝牙mac以及class、cmd、p1、p2均不能为空");
        }
    }

    /**
     * Each call queues one more message 1 and leaves earlier ones in place. onConnected clears
     * them all, because removeMessages(1) drops every queued message 1.
     */
    private void timeOutCheck() {
        hasSuccess = false;
        handler.sendEmptyMessageDelayed(1, 30000);
    }

    // 1: connection timeout check, 2: resend command while no ack has arrived
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // If onConnected ran within the 30 s, hasSuccess is true and nothing happens.
                    // Otherwise the UI is reset through connectTimeOut and the pending GATT
                    // attempt is dropped.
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
    public void onConnected(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bleTextView.setText("蓝牙接受数据：已连接");
                btnCmd.setEnabled(true);
                btnConnect.setText("点击断开");
                btnConnect.setEnabled(true);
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
                bleTextView.setText("蓝牙接受数据：已断开");
                btnCmd.setEnabled(false);
                btnConnect.setText("点击连接");
                btnConnect.setEnabled(true);
            }
        });
    }

    @Override
    public void onConnecting(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bleTextView.setText("蓝牙接受数据：连接中");
                btnCmd.setEnabled(false);
                btnConnect.setText("点击连接");
                btnConnect.setEnabled(false);
            }
        });
    }

    @Override
    public void onDisConnecting(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bleTextView.setText("蓝牙接受数据：断开中");
                btnCmd.setEnabled(false);
                btnConnect.setText("点击连接");
                btnConnect.setEnabled(true);
            }
        });
    }

    @Override
    public void connectTimeOut(BluetoothDevice device) {
        showToast("蓝牙连接超时");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bleTextView.setText("蓝牙接受数据：连接超时");
                btnCmd.setEnabled(false);
                btnConnect.setText("点击连接");
                btnConnect.setEnabled(true);
            }
        });
    }

    @Override
    public void receiveMsg(int length, String data) {
        // Any reply is the acknowledgement and stops the resend.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hasCmdAck = true;
                handler.removeMessages(2);
            }
        });
    }

    /**
     * The scan and adapter-state callbacks of BTUtilListener have no effect on this screen.
     */
    @Override
    public void onLeScanStart() {

    }

    @Override
    public void onLeScanStop() {

    }

    @Override
    public void onLeScanDevices(List<BluetoothDevice> devices) {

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
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TestRcActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onStrength(int strength) {

    }

    @Override
    public void onModel(int model) {

    }
}
