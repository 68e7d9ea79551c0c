/*
 * Wraps Android Bluetooth LE for a single remote device as a process-wide singleton. It scans with
 * a timed stop and connects through one shared GATT callback. After service discovery it enables
 * notifications on every characteristic. It sends commands packed by HandlerBleMsg in 20-byte
 * chunks, and reassembles notification packets into a message that is parsed to JSON and handed to
 * the BTUtilListener. Callers obtain the instance, set the listener, then call setContext or init,
 * because the constructor sets only the context and the scan, callback and receiver code
 * dereference state that init creates. The fields mGatt, characterList, bleMsg/pos and _clazz are
 * shared across callbacks and sends.
 */
package com.ixrelix.rclib.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ixrelix.rclib.utils.LogUtils;
import com.ixmevo.HandlerBleMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleUtil
{
    private final static String TAG = "BleUtil";
    /** The standard client characteristic configuration descriptor. */
    private final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Shared singleton: created lazily by getInstance, replaced by getNewInstance and cleared by
     * disWork.
     */
    private static BleUtil mInstance;
    private BTUtilListener mListener;
    /**
     * Device of the current or most recent connection attempt; the error branch of
     * onConnectionStateChange reconnects to it.
     */
    private BluetoothDevice mCurDevice;
    // 扫描到的设备列表
    private List<BluetoothDevice> listDevice;
    private BluetoothAdapter mBtAdapter;
    /**
     * The one live GATT connection, or null when none; checkConnGatt opens a new one only while
     * this is null.
     */
    private BluetoothGatt mGatt;
    private BluetoothManager manager;
    private List<BluetoothGattService> serviceList;
    /**
     * After discovery this holds the characteristics of the last service iterated, because each
     * service overwrites it; sendMsg picks its write target from this list.
     */
    private List<BluetoothGattCharacteristic> characterList;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic character1;
    private BluetoothGattCharacteristic character2;
    private boolean isDisCheck;
    private BluetoothGattCallback mGattCallback;

    // 遥控设备Map
    private Map<String, BluetoothDevice> rcBluetoothMap = new HashMap<>();
    /**
     * Set when services are discovered; sendMsg defers writes made within 300 ms of it, and
     * breakOff resets it to 0.
     */
    private long bleConnectedTime = 0;

    public byte[] workModel = {(byte) 0x02, (byte) 0x01};
    private List<BluetoothGatt> bluetoothGattList = new ArrayList<BluetoothGatt>();
    private Context mContext;
    public boolean isConnected = false;
    private final int connectTimeOut = 30;
    private int connectTime = 0;
    private boolean isSend = false;
    /**
     * Time of the last accepted init, or of the last adapter turning-on or on broadcast. init is
     * refused for 2000 ms after it: an adapter STATE_ON at t makes an init at t+1500 return early.
     */
    long lastTime = 0;

    /**
     * Disconnects and closes the current instance's GATT, then drops the singleton so the next
     * getInstance builds a fresh one; any exception is only printed.
     */
    public static synchronized void disWork()
    {
        try
        {
            if (mInstance != null)
            {
                mInstance.disConnGatt();
                mInstance = null;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private String info;
    private byte[] lastBytes;

    /**
     * Lazily creates the singleton; the context argument matters only on the first call and is
     * ignored afterwards.
     */
    public static synchronized BleUtil getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new BleUtil(context);
        }
        return mInstance;
    }

    /**
     * Unconditionally replaces the singleton and is not synchronized; nothing is called on the
     * previous instance.
     */
    public static BleUtil getNewInstance(Context context)
    {
        mInstance = new BleUtil(context);
        return mInstance;
    }

    /**
     * The constructor does not run init, so this, or a direct init call, is what creates the
     * adapter, scan list, parser and GATT callback before use.
     */
    public void setContext(Context context)
    {
        this.mContext = context;
        init();
    }

    public BleUtil(Context context)
    {
        this.mContext = context;
    }

    public void init()
    {
        try
        {
            // The parser is created before the throttle check, so even a refused init replaces
            // handlerMsg.
            handlerMsg = new HandlerBleMsg();
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastTime < 2000)
            {
                Log.e(TAG, "BleUtil init 小于2秒初始化失败");
                return;
            }
            lastTime = nowTime;
            listDevice = new ArrayList<BluetoothDevice>();

            // Missing LE support only shows a toast; initialisation carries on.
            if (!mContext.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE))
            {
                showToast("BLE不支持此设备!");
            }
            // Unregistering first keeps repeated init calls from registering the receiver twice;
            // the exception thrown when it was not registered is ignored.
            try
            {
                mContext.unregisterReceiver(mStatusReceive);
            } catch (Exception e)
            {

            }
            try
            {
                IntentFilter filter = new IntentFilter(
                        BluetoothAdapter.ACTION_STATE_CHANGED);
                mContext.registerReceiver(mStatusReceive, filter);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // "bluetooth" is the value of Context.BLUETOOTH_SERVICE.
            manager = (BluetoothManager) mContext.getSystemService("bluetooth");
            if (null != manager)
            {
                mBtAdapter = manager.getAdapter();
            }
            // enable() only requests power-on; progress arrives later through mStatusReceive.
            if (null != mBtAdapter && !mBtAdapter.isEnabled())
            {
                mBtAdapter.enable();
            }
            // initGattCallBack returns early when a callback exists, so one callback object serves
            // every connection.
            initGattCallBack();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private static final long SCAN_PERIOD = 10 * 1000;

    /**
     * With true, it starts scanning and schedules a stop 10 s later; with false, it stops at once.
     * start and stop are no-ops when the scaning flag already matches.
     */
    public void scanLeDevice(boolean enable)
    {

        if (enable)
        {
            // new Handler() binds to the calling thread's Looper, so scanLeDevice(true) must run
            // on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    stopScan();
                    Log.e(TAG, "run: stop");
                }
            }, SCAN_PERIOD);

            startScan();
            Log.e(TAG, "start");
        } else
        {
            stopScan();
            Log.e(TAG, "stop");
        }

    }

    /**
     * Guards startScan and stopScan against repeats; it changes only when the adapter is enabled,
     * so calls on a disabled adapter leave it untouched.
     */
    boolean scaning = false;

    private void startScan()
    {
        if (scaning)
        {
            return;
        }
        if (null != mBtAdapter)
        {
            if (mBtAdapter.isEnabled())
            {
                scaning = true;
                mBtAdapter.startLeScan(mLeScanCallback);
                mListener.onLeScanStart();
            }
        }
    }

    private void stopScan()
    {
        if (!scaning)
        {
            return;
        }
        if (null != mBtAdapter)
        {
            if (mBtAdapter.isEnabled())
            {
                scaning = false;
                mBtAdapter.stopLeScan(mLeScanCallback);
                mListener.onLeScanStop();
            }
        }
    }

    /**
     * Scan results arrive off the UI thread and are posted to it, which requires mContext to be an
     * Activity. A device is added only if the list does not already contain it, and the whole
     * accumulated list is reported each time a new device appears.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new
            BluetoothAdapter.LeScanCallback()
            {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord)
                {
                    ((Activity) mContext).runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (!listDevice.contains(device))
                            {
                                listDevice.add(device);
                                mListener.onLeScanDevices(listDevice);
                                Log.e(TAG, "device:" + device.toString());
                            }
                        }
                    });
                }
            };

    private void initGattCallBack()
    {
        if (mGattCallback != null)
        {
            return;
        }
        mGattCallback = new BluetoothGattCallback()
        {

            // Dispatches on newState first, then checks status for the error codes that force a
            // close and reconnect.
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
            {
                Log.e(TAG, "onConnectionStateChange status = " + status + " newState = " + newState);
                switch (newState)
                {
                    case BluetoothProfile.STATE_CONNECTED:
                        // 连接成功
                        Log.e(TAG, "STATE_CONNECTED");
                        // The listener's onConnected is deferred until onServicesDiscovered
                        // succeeds, so sends are possible only after that.
                        gatt.discoverServices();
                        LogUtils.e(TAG, "tag = 257");
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        // 连接中
                        mListener.onConnecting(mCurDevice);
                        Log.e(TAG, "STATE_CONNECTING");
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        // 正在与设备断开
                        mListener.onDisConnecting(mCurDevice);
                        Log.e(TAG, "STATE_DISCONNECTING");
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // 已与设备断开
                        mListener.onDisConnected(mCurDevice);
                        isConnected = false;
                        // disConnGatt closes and nulls mGatt, empties the scan list and
                        // unregisters mStatusReceive.
                        disConnGatt();
                        Log.e(TAG, "STATE_DISCONNECTED");
                        break;
                    case BluetoothProfile.GATT_SERVER:
                        Log.e(TAG, "GATT_SERVER");
                        break;
                }
                // 连接异常时关闭后重新连接
                if (status == BluetoothProfile.GATT_SERVER ||
                        status == 62 || status == 133)
                {
                    Log.e(TAG, "GATT_SERVER");
                    try
                    {
                        gatt.close();
                        mGatt = null;
                    } catch (Exception e)
                    {
                    }
                    connectLeDevice(mCurDevice);
                }
                super.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status)
            {

                Log.d(TAG, "onServicesDiscovered");
                // On a failed discovery the listener hears nothing and isConnected stays
                // unchanged.
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    serviceList = gatt.getServices();
                    for (int i = 0; i < serviceList.size(); i++)
                    {
                        BluetoothGattService service = serviceList.get(i);
                        Log.e(TAG, "ServiceName:" + service.getUuid() + " type = " + service.getType());
                        // Overwritten per service, so after the loop it holds only the last
                        // service's characteristics, which sendMsg later writes to.
                        characterList = service.getCharacteristics();
                        for (int j = 0; j < characterList.size(); j++)
                        {
                            String charaName = characterList.get(j).getUuid().toString();
                            // 开启通知
                            mGatt.setCharacteristicNotification(characterList.get(j), true);
                            Log.e(TAG, "---CharacterName:" + charaName);
                            characterList.get(j).getDescriptors();
                            // The device sends notifications only once its client configuration
                            // descriptor says so.
                            BluetoothGattDescriptor cccd = characterList.get(j).getDescriptor(CCCD);
                            // Characteristics without a configuration descriptor still get local
                            // notification routing but no descriptor write.
                            if (cccd != null)
                            {
                                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                mGatt.writeDescriptor(cccd);
                            }

                        }
                        if (null == character1)
                        {
                            character1 = characterList.get(characterList.size() - 1);
                        }

                    }
                    // Connection is reported only here, and the timestamp starts sendMsg's 300 ms
                    // hold-off.
                    mListener.onConnected(mCurDevice);
                    isConnected = true;
                    bleConnectedTime = System.currentTimeMillis();
                    connectTime = 0;
                    isSend = false;
                }
                super.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
            {
                super.onReliableWriteCompleted(gatt, status);
                Log.d(TAG, "onReliableWriteCompleted");
                isSend = true;
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
            {
                Log.e(TAG, "onCharacteristicRead");
                // Reads and notifications both go through receiveData, so a read reply is treated
                // like a notified packet.
                receiveData(characteristic);
                byte[] d = characteristic.getValue();
                bytesToHexString(d);
                Log.e(TAG, "蓝牙接受到广播数据：" + d.toString());
                super.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
            {
                Log.e(TAG, "onCharacteristicWrite status = " + status);
                super.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
            {
                Log.e(TAG, "onCharacteristicChanged");
                receiveData(characteristic);
                byte[] d = characteristic.getValue();
                bytesToHexString(d);
                Log.e(TAG, "蓝牙接受到广播数据：" + d.toString());
                super.onCharacteristicChanged(gatt, characteristic);
            }
        };
    }

    private void setNotification()
    {
        mGatt.setCharacteristicNotification(character2, true);
    }

    /**
     * Dispatches on the first byte: 0x01 and 0x03 report a strength, 0x02 a work mode, and the
     * second byte carries the value. Every packet, matched or not, then goes to the reassembly in
     * receiveData(byte[]). An empty value throws ArrayIndexOutOfBoundsException before reaching
     * it.
     */
    private void receiveData(BluetoothGattCharacteristic characteristic)
    {
        byte[] data = characteristic.getValue();
        String d = bytesToHexString(data);
        Log.e(TAG, "蓝牙 receiveData = " + d);
        switch (data[0])
        {
            case 0x01:
                //手机通知BLE设备强度
                mListener.onStrength(data[1]);
                Log.e(TAG, "手机通知BLE设备强度:" + data[1]);
                break;
            case 0x02:
                //工作模式
                mListener.onModel(data[1]);
                Log.e(TAG, "工作模式:" + data[1]);
                break;
            case 0x03:
                //设备自身通知改变强度
                mListener.onStrength(data[1]);
                Log.e(TAG, "设备自身通知改变强度:" + data[1]);
                break;
        }
        receiveData(data);
    }

    /**
     * 自定义协议的返回
     *
     * @param data
     */
    private void receiveData(byte[] data)
    {
        Log.e(TAG, "蓝牙回传bytes = " + bytesToHexString(data));
        try
        {
            // The upper two bytes are zero, so the id ranges over 0 to 65535; data[1]=0x05 and
            // data[2]=0x01 give 0x0105 = 261.
            byte[] ids = new byte[4];
            ids[0] = data[1];
            ids[1] = data[2];

            ids[2] = 0;
            ids[3] = 0;
            int id = bytesToInt(ids, 0);
            if (id != _clazz)
            {
                // 续接上一包数据
                for (byte b : data)
                {
                    bleMsg[pos] = b;
                    pos++;
                    if (pos == bleMsg.length)
                    {
                        break;
                    }
                }
            } else
            {
                // 新消息的首包，首字节为总长度
                bleMsg = new byte[data[0] & 0xff];
                pos = 0;
                for (byte b : data)
                {
                    bleMsg[pos] = b;
                    pos++;
                    if (pos == bleMsg.length)
                    {
                        break;
                    }
                }
            }
            // An incomplete message waits for further packets; pos and bleMsg persist between
            // calls.
            if (bleMsg == null || pos != bleMsg.length)
            {
                return;
            }

            byte[] jsonBuffer = new byte[256];
            // The parser writes JSON into a 256-byte buffer and returns its length. A positive
            // length is copied out and decoded with the platform default charset; any other value
            // is passed on with a null string.
            int jsonLength = handlerMsg.ParseHardwareBleDataJson(bleMsg, bleMsg.length, jsonBuffer);
            if (jsonLength > 0)
            {
                byte[] json = new byte[jsonLength];
                System.arraycopy(jsonBuffer, 0, json, 0, jsonLength);
                mListener.receiveMsg(jsonLength, new String(json));
            } else
            {
                mListener.receiveMsg(jsonLength, null);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Connects to the scanned device at the given index; an index outside the scan list throws.
     */
    private void connectLeDevice(int pos)
    {
        mCurDevice = listDevice.get(pos);
        checkConnGatt();
    }

    public void unregisterReceiver()
    {
        try
        {
            mContext.unregisterReceiver(mStatusReceive);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When a GATT already exists, no new connection is made and only onConnecting is reported.
     */
    public void connectLeDevice(BluetoothDevice device)
    {
        mCurDevice = device;
        checkConnGatt();
        isDisCheck = false;
    }

    // 蓝牙状态的监听，可能他在某些情况下关闭了蓝牙。
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                int blueState = intent.getIntExtra(BluetoothAdapter
                        .EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState)
                {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("aaa", "STATE_TURNING_ON 手机蓝牙正在开启");
                        if (null != mListener)
                        {
                            mListener.stateTurningOn();
                        }
                        // Refreshing lastTime here makes init wait 2 s after the adapter comes up.
                        lastTime = System.currentTimeMillis();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("aaa", "STATE_ON 手机蓝牙开启");
                        if (null != mListener)
                        {
                            mListener.stateOn();
                        }
                        lastTime = System.currentTimeMillis();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("aaa", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        if (null != mListener)
                        {
                            mListener.stateTurningOff();
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("aaa", "STATE_OFF 手机蓝牙关闭");
                        // Adapter power-off clears isConnected but leaves mGatt as it is.
                        isConnected = false;
                        if (null != mListener)
                        {
                            mListener.stateOff();
                        }
                        break;
                }
            }

        }
    };

    /**
     * 用于建立与蓝牙设备的连接
     */
    private void checkConnGatt()
    {
        // autoConnect false asks for a direct, immediate connection attempt rather than waiting
        // for the device to appear.
        if (mGatt == null)
        {
            initGattCallBack();
            mGatt = mCurDevice.connectGatt(mContext, false, mGattCallback);
            mListener.onConnecting(mCurDevice);
        } else
        {
            mListener.onConnecting(mCurDevice);
        }
    }


    private HandlerBleMsg handlerMsg;

    /**
     * Writes a packed command to the device in 20-byte chunks on the caller's thread. Within 300
     * ms of connecting, it retries on a new thread every 10 ms; with cha = 100 it retries roughly
     * twenty times before writing. Without a GATT or discovered characteristics, it tears the
     * connection down and reports a disconnect instead.
     */
    private void sendMsg(byte[] bytes)
    {
        long cha = System.currentTimeMillis() - bleConnectedTime;
        if (cha < 300)
        {
            // 连接后过快发送时，稍后重试
            LogUtils.e(TAG, "发送速度太快：cha = " + cha);
            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        sleep(10);
                        sendMsg(bytes);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();
            return;
        }
        try
        {
            if (null != mGatt && characterList != null && characterList.size() > 0)
            {
                // Index 2 mod size selects the third characteristic when there are three or more,
                // and the first when there are one or two.
                BluetoothGattCharacteristic characteristic = characterList.get((2 % characterList.size()));

                // 按每包20字节分包发送
                // Index of the last chunk: 20 bytes make one chunk, 21 make two.
                int cycle = (bytes.length - 1) / 20;
                LogUtils.e(TAG, "sendMsg = " + bytesToHexString(bytes) + " cycle = " + cycle);
                for (int i = 0; i <= cycle; i++)
                {
                    // Each chunk is 20 bytes except the last; 45 bytes give cycle 2 and chunks of
                    // 20, 20 and 5.
                    byte[] b = new byte[bytes.length - i * 20 > 20 ? 20 : (bytes.length -
                            i * 20)];
                    System.arraycopy(bytes, i * 20, b, 0, b.length);
                    characteristic.setValue(b);
                    boolean sendState = mGatt.writeCharacteristic(characteristic);
                    LogUtils.e(TAG, "sendState = " + sendState);
                    System.out.println(bytesToHexString(b));
                    try
                    {
                        // The 90 ms pause between chunks blocks the caller, so 45 bytes take about
                        // 270 ms.
                        Thread.sleep(90);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                Log.e(TAG, "sendMsg = " + characteristic.getUuid());
            } else
            {
                disConnGatt();
                if (null != mListener)
                {
                    mListener.onDisConnected(mCurDevice);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only disconnects and keeps mGatt, so a later connectLeDevice skips connectGatt while it is
     * non-null. The flags are reset in finally even if disconnect throws.
     */
    public void breakOff()
    {
        try
        {
            if (null != mGatt)
            {
                mGatt.disconnect();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            isDisCheck = true;
            isConnected = false;
            connectTime = 0;
            bleConnectedTime = 0;
        }
    }

    /**
     * Closes and nulls the GATT, reports an empty scan list and unregisters the state receiver, so
     * adapter broadcasts stop until init registers it again. Exceptions, including one from
     * unregistering an already unregistered receiver, are swallowed; the flags reset in finally
     * regardless.
     */
    public void disConnGatt()
    {
        try
        {
            if (null != mGatt)
            {
                mGatt.disconnect();
                mGatt.close();
                mGatt = null;
                listDevice = new ArrayList<BluetoothDevice>();

                mListener.onLeScanDevices(listDevice);
            }
            mContext.unregisterReceiver(mStatusReceive);
        } catch (Exception e)
        {

        }finally {
            isDisCheck = true;
            isConnected = false;
            connectTime = 0;

            LogUtils.e(TAG, "tag = 579");
        }
    }

    private void showToast(String content)
    {
        Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
    }

    public void setBTUtilListener(BTUtilListener listener)
    {
        mListener = listener;

    }

    public BluetoothManager getManager()
    {
        return manager;
    }

    public BluetoothDevice getmCurDevice()
    {
        return mCurDevice;
    }

    public BluetoothAdapter getmBtAdapter()
    {
        return mBtAdapter;
    }

    public BluetoothGatt getmGatt()
    {
        return mGatt;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public byte[] getLastBytes()
    {
        return lastBytes;
    }

    public void setLastBytes(byte[] lastBytes)
    {
        this.lastBytes = lastBytes;
    }

    public Map<String, BluetoothDevice> getRcBluetoothMap()
    {
        return rcBluetoothMap;
    }

    public void setRcBluetoothMap(Map<String, BluetoothDevice> rcBluetoothMap)
    {
        this.rcBluetoothMap = rcBluetoothMap;
    }

    public BroadcastReceiver getmStatusReceive()
    {
        return mStatusReceive;
    }

    public void setmStatusReceive(BroadcastReceiver mStatusReceive)
    {
        this.mStatusReceive = mStatusReceive;
    }

    /**
     * Reassembly state shared by successive receiveData(byte[]) calls; each first packet replaces
     * the buffer and resets pos.
     */
    private byte[] bleMsg = null;
    private int pos = 0;

    /**
     * 将字节数组转换为16进制字符串
     */
    public static String bytesToHexString(byte[] src)
    {

        StringBuilder stringBuilder = new StringBuilder("");

        if (src == null || src.length <= 0)
        {

            return null;

        }

        for (int i = 0; i < src.length; i++)
        {

            int v = src[i] & 0xFF;

            String hv = Integer.toHexString(v);

            if (hv.length() < 2)
            {

                stringBuilder.append(0);

            }

            stringBuilder.append(hv);

        }

        return stringBuilder.toString();

    }
    /**
     * clazz of the last sendCmd, which receiveData uses to recognise the first packet of a reply.
     */
    private int _clazz;
    /**
     * Parses the hex MAC, packs the command with HandlerBleMsg into at most 256 bytes and sends
     * the packed bytes. It returns null on success, otherwise an error message. Packer codes 0 to
     * -3 map to messages; any other value below 1 also returns null without sending.
     */
    public String sendCmd(int clazz, String mac, int productType,
                          int controlType, int optMode, String optParam)
    {
        _clazz = clazz;
        String msg = null;
        try
        {
            String tmpMac = mac.trim();
            byte[] _mac = new byte[tmpMac.length() / 2];
            // j advances twice per step, once in charAt(j++) and once in the loop header, so
            // "A1B2C3" yields {0xA1, 0xB2, 0xC3}. An odd trailing character is ignored, and
            // separators such as ':' make parseInt throw, which becomes the returned message.
            for (int i = 0, j = 0; i < _mac.length; i++, j++)
            {
                _mac[i] = (byte) Integer.parseInt("" + tmpMac.charAt(j++) + tmpMac.charAt(j), 16);
            }
            Log.e(TAG, "_mac = " + _mac);

            byte[] rData = new byte[256];
            int packedLength = handlerMsg.PackHardwareBleData(clazz, _mac, productType,
                    controlType, optMode, rData);
            if (packedLength < 1)
            {
                //需由开发者处理不同的错误
                switch (packedLength)
                {
                    case 0:
                        msg = "序列化数据失败";
                        break;
                    case -1:
                        msg = "设备类型错误";
                        break;
                    case -2:
                        msg = "控制命令错误";
                        break;
                    case -3:
                        msg = "控制命令长度错误";
                        break;
                }
            } else
            {
                byte[] _rData = new byte[packedLength];
                System.arraycopy(rData, 0, _rData, 0, _rData.length);
                //发送数据
                sendMsg(_rData);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            msg = "出错：" + e.getLocalizedMessage();
        }
        return msg;
    }

    /**
     * Little-endian: b[offset] is the lowest byte, so {0x05, 0x01, 0, 0} gives 261; offset+3 must
     * lie inside the array.
     */
    public static int bytesToInt(byte[] b, int offset)
    {
        return (((b[offset] & 0xFF)
                | ((b[offset + 1] & 0xFF) << 8)
                | ((b[offset + 2] & 0xFF) << 16)
                | ((b[offset + 3] & 0xFF) << 24)));
    }
}
