/*
 * Shows one device's details and drives it either through the server
 * (EquipmentViewModel.deviceControl) or over Bluetooth LE (BleUtil.sendCmd), choosing the route
 * from the network flag net, the device's online flag and the permission codes in auths. Device
 * state reaches the screen by three paths: server replies delivered to the BaseDataCallBack built
 * in initData, TCP pushes in readMsg filtered by the device's zigbeemac, and Bluetooth replies in
 * receiveMsg. Each path rewrites tvSwitch, btnStart and the visibility of llStart through a switch
 * on the type string. controlDevice fills the shared command fields cmd, state and p2 before
 * calling accessBluetooth or accessInterface, and handler messages 1 and 2 act as watchdogs for
 * the Bluetooth connection and for each sent command. onCreate runs initData before initView
 * because initView already uses the view model, and finish releases the listeners, receiver,
 * timers and WebView.
 */
package com.ixmevo.managecenter.activity.equipment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixrelix.rclib.ble.BTUtilListener;
import com.ixrelix.rclib.ble.BleUtil;
import com.ixrelix.rclib.net.NettyClient;
import com.ixrelix.rclib.net.controller.TcpController;
import com.ixrelix.rclib.net.tcp.RcTcpReadListener;
import com.ixrelix.rclib.net.tcp.RcTcpStateListener;
import com.ixrelix.rclib.net.tcp.RcTcpUtil;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.model.Device;
import com.ixmevo.managecenter.activity.equipment.model.DeviceOperate;
import com.ixmevo.managecenter.activity.equipment.model.EquipmentDetails;
import com.ixmevo.managecenter.activity.massage.EquipmentUsageLogActivity;
import com.ixmevo.managecenter.activity.share.ShareListActivity;
import com.ixmevo.managecenter.control.DeviceLogControl;
import com.ixmevo.managecenter.control.EquipmentViewModel;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.netReceiver.NetworkType;
import com.ixmevo.managecenter.netReceiver.NetworkUtil;
import com.ixmevo.managecenter.pref.PrefUtils;
import com.ixmevo.managecenter.utils.ChangeMAC;
import com.ixmevo.managecenter.utils.DialogUtils;
import com.ixmevo.managecenter.utils.Utils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Views and callbacks all meet on this activity: TCP pushes arrive in readMsg, TCP link changes in
 * onChange, and Bluetooth events in onConnected, onDisConnected, receiveMsg, connectTimeOut and
 * the empty callbacks further down. readMsg, onChange, receiveMsg and the Bluetooth state
 * callbacks switch to the UI thread through runOnUiThread before they touch any view or flag.
 */
public class EquipmentDetailsActivity extends BaseActivity implements RcTcpReadListener, RcTcpStateListener, BTUtilListener {


    private TextView tvActTopRight;
    /**
     * Device type code read from the "type" extra in initView. Almost every method switches on it,
     * and onCreate reads it only after initView has set it.
     */
    private String type;
    private LinearLayout llContent;
    private ImageView ivSelect;
    private TextView tvSwitch;
    private TextView tvTotalPower;
    private TextView tvPower;
    private TextView tvVoltage;
    private TextView tvFactor;
    private TextView tvCurrent;
    private TextView tvActivePower;
    private TextView tvFrequency;
    private TextView tvCo2;
    private LinearLayout llStart;
    private RelativeLayout rlTeach;
    private Switch switchTeach;
    private LinearLayout llLock;
    private LinearLayout ll_switch;
    private TextView tvA;
    private TextView tvB;
    private TextView tvC;
    private TextView tvOnline;
    private LinearLayout llMonitor;
    /**
     * 蓝牙操作
     */
    private BleUtil bleUtil;
    /**
     * Set to true only in onConnected. It is cleared on connecting, disconnecting, connection
     * timeout, adapter off and after disConnGatt, so while it is true accessBluetooth can send at
     * once without connecting first.
     */
    private boolean isEnabledCmd;//蓝牙是否可用
    /**
     * Raw "zigbeemac" extra. It is the address used to subscribe and unsubscribe TCP pushes, and
     * it must be non-empty before any Bluetooth connect or command.
     */
    private String zigbeemac;
    /**
     * Passed through ChangeMAC before it is stored. This converted form is the one handed to
     * getRemoteDevice and to sendCmd.
     */
    private String bluetoothmac;
    /**
     * Intent ints that default to 0. teachtime is the p2 sent with teach-mode commands, and
     * normaltime is the p2 for normal switching and also the length in seconds of the reconnect
     * window in countDownTimer.
     */
    private int teachtime;
    private int normaltime;
    /**
     * Value sent as "state" in accessInterface and as the state argument of sendCmd. controlDevice
     * and the teach switch set it, and initView presets it to 1 for the door types.
     */
    private Integer state = 0;
    /**
     * 是否有网
     */
    private Integer net=1;
    /**
     * 当前设备的状态
     */
    private Integer currentState=0;
    /**
     * Command code and extra parameter that cmd() passes to sendCmd together with state.
     */
    private Integer cmd=1;
    private Integer p2=0;
    /**
     * Authorization flag used only for type 222. Together with currentState it selects both the
     * label and the next command.
     */
    private int auth=0;
    private TextView tvCode;
    private ArrayList<String> auths;
    private LinearLayout llHint;
    private LinearLayout llHtmlContent;
    private LinearLayout llHtmlContentView;
    private WebView wView;

    /**
     * Posted messages act as watchdogs. Message 1 is posted 30 s after timeOutCheck and message 2
     * is posted 5 s after each command cmd() sends. The matching success paths, onConnected and
     * receiveMsg, remove them again.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1: //连接超时
                    // hasSuccess is reset by timeOutCheck and set in onConnected, so this only
                    // fires when no connection arrived within the 30 s.
                    if(!hasSuccess){
                        showToast("连接超时");
                        connectTimeOut(null);
                        if (bleUtil != null) bleUtil.disConnGatt();
                    }
                    break;
                case 2: //发送指令超时
                    // Resends the same cmd, state and p2. cmd() clears hasCmdAck and posts message
                    // 2 again, so an unanswered command repeats every 5 s until receiveMsg sets
                    // hasCmdAck, sendCmd returns an error text, or finish removes the message.
                    if (!hasCmdAck){
                        cmd();
                    }
                    break;
            }
        }
    };
    /**
     * Selected phase, 1 to 3, matching tvA, tvB and tvC and the paramA, paramB and paramC blocks
     * of the payload. It survives reloads, so setData and readMsg show the same phase again.
     */
    private Integer selectSwitch=1;
    private boolean hasSuccess=false;
    private boolean hasCmdAck=false;
    /**
     * Shared DialogUtils instance. Every setOnclickRightListener call replaces the right-button
     * handler of the dialog that is currently shown.
     */
    private DialogUtils instance;
    private LinearLayout llPlayback;
    private boolean online=true;
    /**
     * This field is shared by the doorbell countdowns (locks) and the Bluetooth reconnect window
     * (203 and 204).
     */
    private CountDownTimer timer;
    /**
     * The agreement dialog's reading countdown, apart from timer so that neither restarts the other.
     */
    private CountDownTimer agreementTimer;
    /**
     * Null until the details load. The llPlayback and llMonitor click streams are filtered on it,
     * so taps made before that point are dropped.
     */
    private EquipmentDetails.EncryptBean encrypt;
    private LinearLayout llShare;
    /**
     * Created once on first use and restarted on every open event. It keeps the door shown as open
     * for 3 s.
     */
    private CountDownTimer lockTimer;
    /**
     * Last phase payload. It comes from the detail load or is rebuilt from a TCP push, and the
     * tvA/tvB/tvC clicks read it to show the selected phase.
     */
    private EquipmentDetails.DetailBean.InfJsonStrBean infJsonStr;
    private NumberProgressBar numberbar;
    private AlertDialog progressBarDialog;
    private CountDownTimer numberbarTimer;

    /**
     * Seconds left in the 60 s doorbell window. It is only used to build the button label.
     */
    private Integer doorbell=0;
    /**
     * Set when the loaded teach status is 1, so the one onCheckedChanged that setData's
     * setChecked(true) triggers is swallowed and does not send a command.
     */
    private boolean isfirstteach=false;
    private LinearLayout llAllPower;
    private Button btnBottomOrder;
    /**
     * When false, the next onConnected only clears it and returns without sending a command. The
     * Bluetooth icon click and the adapter-off broadcast set it this way.
     */
    private boolean isSendCmd=true;
    private int deviceLogStatus=0;
    /**
     * Set by the user actions that send a Bluetooth command for 203 or 204. receiveMsg then logs
     * the resulting state once, on a reply with cmd 2.
     */
    private Boolean logStatusClose=false;
    private DeviceLogControl deviceLogControl;
    /**
     * Built together with deviceLogControl on first use. device_id is put in once and "state" is
     * overwritten on every log call.
     */
    private HashMap<String, String> deviceLogControlMap;
    private LinearLayout customStatus;
    /**
     * Custom work state number. -1 means nothing has loaded yet and 0 means no custom status. A
     * nonzero value triggers getCustomList.
     */
    private int workstate=-1;
    private String customStatusName="";
    private ImageView ivBluetooth;
    private BlueToothStatusReceive blueToothStatusReceive;
    /**
     * Seconds left in the Bluetooth reconnect window started by countDownTimer. Any value above 0
     * means the window is running, and onConnected then ends it instead of sending a command.
     */
    private Integer reConnectTime=0;
    private EquipmentDetails equipmentDetails;
    private EquipmentViewModel equipmentViewModel;
    private ImageView btnBottomShare;
    private LinearLayout llOrder;
    /**
     * Result of the last TCP subscribe or unsubscribe call, kept only for the log line in
     * unSubMac.
     */
    private boolean tcpConnect=false;
    /**
     * Becomes true when the agreement countdown ends. Only then does the right button close the
     * dialog.
     */
    private boolean isclose;
    private Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_details);
        bluetoothmac = new ChangeMAC().changeToBinary(getIntent().getStringExtra("bluetoothmac"));
        zigbeemac = getIntent().getStringExtra("zigbeemac");
        teachtime = getIntent().getIntExtra("teachtime", 0);
        normaltime = getIntent().getIntExtra("normaltime", 0);
        instance = DialogUtils.getInstance();
        llHint = findViewById(R.id.ll_hint);
        auths = getIntent().getStringArrayListExtra("auths");
        // Starting offline shows the hint bar and sets net to 0. netConnectedChange updates both
        // later.
        if (NetworkUtil.getNetworkType(this) == NetworkType.NETWORK_NO) {
            net = 0;
            llHint.setVisibility(View.VISIBLE);
        }
        initData();
        initView();
        // The web-detail type registers no Bluetooth receiver and no TCP listener.
        // blueToothStatusReceive then stays null, which the null check in finish handles.
        if (!"100100".equals(type)) {
            initBlueTooth();
        }
        clicks();
    }

    /**
     * Shows a dialog that cannot be closed before readtime seconds have passed. For readtime 5 the
     * right button reads 我知道了（5）, then (4) and so on, disabled. When onFinish runs it is enabled
     * and isclose becomes true; right-button taps before then do nothing.
     */
    public void showForceAgreementDialog( String dialogTitle, String dialogMsg, int readtime){
      final  AlertDialog  alertDialog=instance.showForceAgreementDialog(this,dialogTitle , dialogMsg);
        isclose=false;
        agreementTimer = new CountDownTimer(readtime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                instance.setButtonRightMassage("我知道了（" + (millisUntilFinished / 1000) + "）", false, R.drawable.bg_agree_0border_5corners);
            }

            @Override
            public void onFinish() {
                isclose=true;
                instance.setButtonRightMassage("我知道了", true, R.drawable.bg_agree_0border_5corners_close);
            }
        };
        agreementTimer.start();
        instance.setOnclickRightListener(new DialogUtils.onClicksRight() {
            @Override
            public void onClicksRight(View v) {
                if(isclose){
                    alertDialog.dismiss();
                }
            }
        });
    }
    /**
     * auths must not be null. initData replaces a missing list with an empty one before initView
     * first calls this, and setData does the same with the server's list.
     */
    private Boolean judgePermission(ArrayList<String> auths,String permission){
      return auths.contains(permission);
    }
    /**
     * Runs from the view model's initData callback once the detail request succeeds. It refreshes
     * the shared flags, then applies per-type labels. An early return inside a case skips only the
     * rest of that case, because nothing follows the switch.
     */
    private void setData(){

        // Must be set before setChecked below, so that the switch listener sees the flag when the
        // checked state changes.
        isfirstteach=equipmentDetails.getTeachstatus()==1;
        if (equipmentDetails.getIs_collect() !=null){
            ivSelect.setSelected(equipmentDetails.getIs_collect());
        }
        encrypt=equipmentDetails.getEncrypt();
        switchTeach.setChecked(equipmentDetails.getTeachstatus()==1);
        tvOnline.setText(equipmentDetails.getDetail().isOnline()?"在线":"离线");
        online=equipmentDetails.getDetail().isOnline();
         // From here on every permission check uses the server's list. An absent list becomes
         // empty, which hides every permission-gated control.
         auths=equipmentDetails.getAuths()!=null? equipmentDetails.getAuths():new ArrayList<>();
        if (!"100100".equals(type)){
            llShare.setVisibility(judgePermission(auths,"a42")?View.VISIBLE:View.GONE);
        }
        if ("100100".equals(type)){
            btnBottomShare.setVisibility(judgePermission(auths,"a42")?View.VISIBLE:View.GONE);
        }

        // The agreement dialog appears only when the server marks the device with an institution
        // notice. Its title, text and reading time all come from that notice.
        if(equipmentDetails.getInstitution() !=null&& equipmentDetails.getInstitution().isIs_institution()){
            showForceAgreementDialog(equipmentDetails.getInstitution().getInstitution().getTitle(),equipmentDetails.getInstitution().getInstitution().getDetail(),equipmentDetails.getInstitution().getInstitution().getReadtime());
        }

        switch (type) {
            case "232":
                btnStart.setText("开门");
                getOperateStatus("232",0,0);
                if(equipmentDetails.getDetail().getInfJsonStr()==null)return;
                // For this type the infJsonStr state 2 reads as 门已开 (open) and every other value
                // as 门已关 (closed).
                tvSwitch.setText( equipmentDetails.getDetail().getInfJsonStr().getState()==2 ? "门已开" : "门已关");
                break;
            case "246":
                // Unlike the other door types, 246 reads the top-level detail state, where 1 means
                // open.
                tvSwitch.setText( equipmentDetails.getDetail().getState() ==1 ? "门已开" : "门已关");
                getOperateStatus("246",0,0);

                // Offline devices get the Bluetooth label, matching controlDevice, which sends by
                // Bluetooth whenever online is false.
                btnStart.setText(!equipmentDetails.getDetail().isOnline()?"蓝牙开门":"开门");
                break;
            case "234":
                btnStart.setText("开门");
                getOperateStatus("234",0,0);
                if(equipmentDetails.getDetail().getInfJsonStr()==null)return;
                tvSwitch.setText( equipmentDetails.getDetail().getInfJsonStr().getState()==2 ? "门已开" : "门已关");
                break;
            case "236":
                btnStart.setText(!equipmentDetails.getDetail().isOnline()?"蓝牙开门":"开门");
                getOperateStatus("236",0,0);
                if(equipmentDetails.getDetail().getInfJsonStr()==null)return;
                tvSwitch.setText(equipmentDetails.getDetail().getInfJsonStr().getState()==2?"门已开":"门已关");
                break;
            case "205":
                llContent.setVisibility(View.VISIBLE);
                rlTeach.setVisibility(View.GONE);
                llAllPower.setVisibility(View.GONE);
                llOrder.setVisibility(View.VISIBLE);
                currentState=equipmentDetails.getDetail().getState();
                customStatus.setVisibility(judgePermission(auths,"a29")?View.VISIBLE:View.GONE);
                workstate=equipmentDetails.getDetail().getWorkstate();
                // A nonzero workstate fetches the custom status name. The customStatus callback
                // then appends that name to tvSwitch after a "-".
                if (workstate !=0){
                    getCustomList();
                }
                tvSwitch.setText(currentState  == 0? "关闭" : "开启");
                getOperateStatus("205",equipmentDetails.getDetail().getState(),0);
                btnStart.setText(equipmentDetails.getDetail().getState() !=0?"关闭":"开启");
                tvCo2.setVisibility(View.GONE);
                if(equipmentDetails.getDetail().getInfJsonStr()!=null){
                    // Shows the single-phase readings through Utils.bigDecimalFormat with a second
                    // argument of 2, and 0 for active power. The same pattern is repeated in the
                    // 204 case and in readMsg.
                    tvPower.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getEnergy(),2));
                    tvVoltage.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getVoltage(),2));
                    tvFactor.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getCos(),2));
                    tvCurrent.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getCurrent(),2));
                    tvFrequency.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getFrequency(),2));
                    tvActivePower.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getPower(),0));
                }
                break;
            case "222":
                if(equipmentDetails.getDetail().getInfJsonStr()==null)return;
                auth=equipmentDetails.getDetail().getInfJsonStr().getAuth();
                getOperateStatus("222",equipmentDetails.getDetail().getInfJsonStr().getState(),equipmentDetails.getDetail().getInfJsonStr().getAuth());
                currentState=equipmentDetails.getDetail().getInfJsonStr().getState();

                // Manual 0 or 1 maps the (state, auth) pair to a label: (0,0) 关闭未授权, (0,1) 已授权,
                // (1,1) 开启. The pair (1,0) matches none of them and keeps the previous text.
                // Manual 2 then overrides with 手动开启.
                if (equipmentDetails.getDetail().getInfJsonStr().getManual()==0||equipmentDetails.getDetail().getInfJsonStr().getManual()==1){
                    if(currentState==0&&auth==0){
                        tvSwitch.setText("关闭未授权");
                    }
                    if(currentState==0&&auth==1){
                        tvSwitch.setText("已授权");
                    }
                    if(currentState==1&&auth==1){
                        tvSwitch.setText("开启");
                    }
                }

                if (equipmentDetails.getDetail().getInfJsonStr().getManual()==2){
                    tvSwitch.setText("手动开启");
                }

                if(equipmentDetails.getDetail().isOnline()){
                    // The button offers 关闭并取消授权 (close and revoke) when the device is on or
                    // authorized, and 授权 otherwise. When offline, both labels get the 蓝牙 prefix.
                    btnStart.setText(equipmentDetails.getDetail().getInfJsonStr().getState() !=0||equipmentDetails.getDetail().getInfJsonStr().getAuth()==1?"关闭并取消授权":"授权");
                }else {
                    btnStart.setText(equipmentDetails.getDetail().getInfJsonStr().getState() !=0||equipmentDetails.getDetail().getInfJsonStr().getAuth()==1?"蓝牙关闭并取消授权":"蓝牙授权");

                }
                if(equipmentDetails.getDetail().getInfJsonStr().getParamA()==null)return;
                // The total is the sum of the three phase energies, for example 1.2 + 0.5 + 0.3 =
                // 2.0 before formatting. This line is reached only when paramA is present.
                tvTotalPower.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getParamA().getEnergy()+equipmentDetails.getDetail().getInfJsonStr().getParamB().getEnergy()+equipmentDetails.getDetail().getInfJsonStr().getParamC().getEnergy(),2));
                infJsonStr=equipmentDetails.getDetail().getInfJsonStr();
                // Shows the phase the user had selected before the reload again, using the new
                // payload.
                switch (selectSwitch){
                    case 1:
                        changeSwitch(selectSwitch,equipmentDetails.getDetail().getInfJsonStr().getParamA());
                        break;
                    case 2:
                        changeSwitch(selectSwitch,equipmentDetails.getDetail().getInfJsonStr().getParamB());
                        break;
                    case 3:
                        changeSwitch(selectSwitch,equipmentDetails.getDetail().getInfJsonStr().getParamC());
                        break;
                }
                break;
            case "100000":
                currentState=equipmentDetails.getDetail().getState();
                tvSwitch.setVisibility(View.GONE);
                break;
            case "100100":
                if ("".equals(equipmentDetails.getDevice_detail()))return;
                wView.loadDataWithBaseURL(null, equipmentDetails.getDevice_detail(), "text/html", "utf-8", null);
                break;
            case "203":
                currentState=equipmentDetails.getDetail().getState();
                getOperateStatus("203",currentState  ,0);
                switchTeach.setChecked(equipmentDetails.getTeachstatus()==1);
                if((type.equals("203") || type.equals("204"))&&(currentState==1||currentState==2))ivBluetooth.setVisibility(View.VISIBLE);
                if(equipmentDetails.getDetail().getInfJsonStr()==null)return;
                // The state decides the label only when manual is 0 or 1. Otherwise the switch
                // value is 10, which matches no case: for manual 2 and state 1 nothing is set
                // here, and the line below writes 手动开启.
                switch (equipmentDetails.getDetail().getInfJsonStr().getManual()==0||equipmentDetails.getDetail().getInfJsonStr().getManual()==1?currentState:10){
                    case 0:
                        tvSwitch.setText("关闭");
                        break;
                    case 1:
                        tvSwitch.setText("开启");
                        break;
                    case 2:
                        tvSwitch.setText("预约模式");
                        break;
                    case 3:
                        tvSwitch.setText("教学模式");
                        break;
                }
                if (equipmentDetails.getDetail().getInfJsonStr().getManual()==2){
                    tvSwitch.setText("手动开启");
                }
                if(equipmentDetails.getDetail().isOnline()){
                    // For example, online with state 1 shows 关闭 when the network is up and 蓝牙关闭
                    // without it. State 0 always shows 蓝牙开启, because turning on goes by Bluetooth
                    // in controlDevice.
                    btnStart.setText(currentState !=0?net==0?"蓝牙关闭":"关闭":"蓝牙开启");
                }else {
                    btnStart.setText(currentState ==0 ?"蓝牙开启":"蓝牙关闭");
                }
                if(equipmentDetails.getDetail().getInfJsonStr()==null||equipmentDetails.getDetail().getInfJsonStr().getParamA()==null)return;
                tvTotalPower.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getParamA().getEnergy()+equipmentDetails.getDetail().getInfJsonStr().getParamB().getEnergy()+equipmentDetails.getDetail().getInfJsonStr().getParamC().getEnergy(),2));
                infJsonStr=equipmentDetails.getDetail().getInfJsonStr();
                switch (selectSwitch){
                    case 1:
                        changeSwitch(selectSwitch,equipmentDetails.getDetail().getInfJsonStr().getParamA());
                        break;
                    case 2:
                        changeSwitch(selectSwitch,equipmentDetails.getDetail().getInfJsonStr().getParamB());
                        break;
                    case 3:
                        changeSwitch(selectSwitch,equipmentDetails.getDetail().getInfJsonStr().getParamC());
                        break;
                }
                break;
            case "204":
                currentState=equipmentDetails.getDetail().getState();
                if((type.equals("203") || type.equals("204"))&&(currentState==1||currentState==2))ivBluetooth.setVisibility(View.VISIBLE);
                switchTeach.setChecked(equipmentDetails.getTeachstatus()==1);
                // stateStr is overwritten by the switch below for states 0 to 3, so it stays
                // visible only for other state values.
                tvSwitch.setText(equipmentDetails.getDetail().getStateStr()!=null?String.valueOf(equipmentDetails.getDetail().getStateStr()):"--");
                tvA.setSelected(true);
                switch (currentState ){
                    case 0:
                        tvSwitch.setText("关闭");
                        break;
                    case 1:
                        tvSwitch.setText("开启");
                        break;
                    case 2:
                        tvSwitch.setText("预约开启");
                        break;
                    case 3:
                        tvSwitch.setText("教学开启");
                        break;
                }
                getOperateStatus("204",currentState,0);
                if(equipmentDetails.getDetail().isOnline()){
                    btnStart.setText(currentState !=0?net==0?"蓝牙关闭":"关闭":"蓝牙开启");
                }else {
                    btnStart.setText(currentState ==0 ?"蓝牙开启":"蓝牙关闭");
                }
                tvCo2.setVisibility(View.GONE);
                if(equipmentDetails.getDetail().getInfJsonStr()!=null){
                    tvPower.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getEnergy(),2));
                    tvVoltage.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getVoltage(),2));
                    tvFactor.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getCos(),2));
                    tvCurrent.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getCurrent(),2));
                    tvFrequency.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getFrequency(),2));
                    tvActivePower.setText(Utils.bigDecimalFormat(equipmentDetails.getDetail().getInfJsonStr().getPower(),0));
                }
                break;
            case "171":
                // State 0 reads as 正常 (normal) and any other value as 报警 (alarm).
                if(equipmentDetails.getDetail().getInfJsonStr()!=null)tvSwitch.setText(equipmentDetails.getDetail().getInfJsonStr().getState()==0?"正常":"报警");
                break;
        }
    }
    /**
     * Shows or hides the control row llStart from the permission codes. Door types use net. 205
     * and 222 use the state argument. 204 and 203 read the field currentState instead. For
     * example, 205 with auths ["a27"] is visible at state 0 but hidden at state 1, unless a26 or
     * a28 is also held.
     */
    private void getOperateStatus(String type ,int state,int auth){

        switch (type){
            case "246":
                if((net==0&&judgePermission(auths,"a31"))||(net==1&&judgePermission(auths,"a32"))){
                    llStart.setVisibility(View.VISIBLE);
                }else {
                    llStart.setVisibility(View.GONE);
                }
                break;
            case "234":
                if((net==0&&judgePermission(auths,"a31"))||(net==1&&judgePermission(auths,"a32"))){
                    llStart.setVisibility(View.VISIBLE);
                }else {
                    llStart.setVisibility(View.GONE);
                }
                break;
            case "232":
                // This type can only be opened through the server, so without a network the row is
                // hidden whatever the permissions.
                if((net==1&&judgePermission(auths,"a32"))){
                    llStart.setVisibility(View.VISIBLE);
                }else {
                    llStart.setVisibility(View.GONE);
                }
                break;
            case "236":
                if((net==0&&judgePermission(auths,"a31"))||(net==1&&judgePermission(auths,"a32"))){
                    llStart.setVisibility(View.VISIBLE);
                }else {
                    llStart.setVisibility(View.GONE);
                }
                break;
            case "204":
                if(judgePermission(auths,"a18")||(currentState!=0&&judgePermission(auths,"a19"))||(currentState!=0&&judgePermission(auths,"a20"))){
                    llStart.setVisibility(View.VISIBLE);
                }else {
                    llStart.setVisibility(View.GONE);
                }
                break;
            case "205":
                if(judgePermission(auths,"a26")||(state==0&&judgePermission(auths,"a27"))||(state!=0&&judgePermission(auths,"a28"))){
                    llStart.setVisibility(View.VISIBLE);
                }else {
                    llStart.setVisibility(View.GONE);
                }
                break;
            case "222":
                // a22 alone always shows the row. a24 and a23 count only while the network is up,
                // a24 for a device that is on and a23 for one that is off.
                if(judgePermission(auths,"a22")||(net==1&&judgePermission(auths,"a24")&&state!=0)||(net==1&&judgePermission(auths,"a23")&&state==0)){
                    llStart.setVisibility(View.VISIBLE);
                }else {
                    llStart.setVisibility(View.GONE);
                }
                break;
            case "203":
                if(judgePermission(auths,"a18")||(currentState!=0&&net==1 &&judgePermission(auths,"a19"))){
                    llStart.setVisibility(View.VISIBLE);
                }else {
                    llStart.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 开启蓝牙
     */
    private void startBluetooth() {
        // Asks the system to turn Bluetooth on using request code 1. When the user accepts,
        // onActivityResult case 1 continues the connection. Nothing happens if the adapter is
        // already on, and devices without Bluetooth only get a toast.
        BluetoothManager mBluetoothManager = (BluetoothManager)  getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mAdapter = mBluetoothManager.getAdapter();
        if (mAdapter == null) {
            showToast("设备不支持蓝牙");
            return;
        } else {
            if( mAdapter.isEnabled()){
                return;
            }
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enabler,1);
        }
    }
    /**
     * Creates the view model with one callback object that receives every server result: details,
     * control replies, collect toggles, messages and custom status names. It then makes sure auths
     * is a non-empty-safe list before initView runs its permission checks.
     */
    private void initData(){
        equipmentViewModel=new EquipmentViewModel(new BaseDataCallBack(){

            @Override
            public void initData() {
                dissmissLoadding();
                // Setting equipmentDetails here is the only way it becomes non-null. Code that
                // reads it before the detail request returns must check for null, as netWorkChange
                // does for 222.
                equipmentDetails=equipmentViewModel.getEquipmentDetails();
                setData();
            }

            @Override
            public void callback() {
                super.callback();
                dissmissLoadding();
            }

            @Override
            public void initFailed(Object o) {
                showToast(o.toString());
                dissmissLoadding();
            }

            // Handles the reply to deviceControl. It updates the online flag first, and a device
            // reported offline clears tvSwitch and returns before any per-type update.
            @Override
            public void initData(String o) {
                super.initData(o);
                dissmissLoadding();

                DeviceOperate deviceOperate=equipmentViewModel.getDeviceOperate();
                online=deviceOperate.getResult().isOnline();
                tvOnline.setText(deviceOperate.getResult().isOnline()?"在线":"离线");
                if(!deviceOperate.getResult().isOnline()){
                    tvSwitch.setText("");
                    if(!type.equals("234")&&!type.equals("232")){
                    // The offer to control by Bluetooth calls controlDevice again. Because online
                    // is now false, every type except 234 and 232 takes its Bluetooth branch
                    // there. Those two have no Bluetooth route, which is why they get no dialog.
                    instance.showNormalDialog(EquipmentDetailsActivity.this,
                            getResources().getString(R.string.device_net_control_error),
                            getResources().getString(R.string.bluetool_control_cancel),
                            getResources().getString(R.string.bluetool_control_ok),
                            false
                    );
                    instance.setOnclickRightListener(new DialogUtils.onClicksRight() {
                        @Override
                        public void onClicksRight(View v) {
                            controlDevice();
                        }
                    });
                    }
                    return;
                }
                switch (type){
                    case "246":
                        if(deviceOperate.getResult().isOnline()){
                            currentState=deviceOperate.getResult().getState();
                            tvSwitch.setText( currentState==1?"门已开":"门已关");
                            getOperateStatus("246",deviceOperate.getResult().getState(),0);


                        }
                        break;
                    case "234":
                        if(deviceOperate.getResult().isOnline()){
                            currentState=deviceOperate.getResult().getState();
                            getOperateStatus("234",deviceOperate.getResult().getState(),0);

                        }
                        break;
                    case "232":
                        if(deviceOperate.getResult().isOnline()){
                            currentState=deviceOperate.getResult().getState();
                            getOperateStatus("232",deviceOperate.getResult().getState(),0);

                            // A state 1 with cmd 2 shows the door as open for 3 s through
                            // lockTimer. A state 2 with cmd 2 means the door is double-locked, and
                            // a toast reports that remote opening failed.
                            if(deviceOperate.getResult().getInfJsonStr().getState()==1&&deviceOperate.getResult().getInfJsonStr().getCmd()==2){
                                lockTimer();
                            }else if(deviceOperate.getResult().getInfJsonStr().getState()==2&&deviceOperate.getResult().getInfJsonStr().getCmd()==2){
                                showToast("门已反锁，远程开门失败");
                            }
                        }
                        break;
                    case "236":
                        if(deviceOperate.getResult().isOnline()){
                            currentState=deviceOperate.getResult().getState();
                            getOperateStatus("236",deviceOperate.getResult().getState(),0);
                            // This guard checks the loaded details rather than this reply, so a
                            // reply is ignored when the details had no payload.
                            if(equipmentDetails.getDetail().getInfJsonStr()==null)return;
                            if(deviceOperate.getResult().getInfJsonStr().getState()==1&&deviceOperate.getResult().getInfJsonStr().getCmd()==2){
                                lockTimer();
                            }else if(deviceOperate.getResult().getInfJsonStr().getState()==2&&deviceOperate.getResult().getInfJsonStr().getCmd()==2){
                                showToast("门已反锁，远程开门失败");
                            }
                        }
                        break;
                    case "205":
                                currentState=deviceOperate.getResult().getState();
                                getOperateStatus("205",currentState,0);
                                tvSwitch.setText(currentState  == 0? "关闭" : "开启");
                                btnStart.setText(currentState !=0?"关闭":"开启" );
                        break;
                    case "222":
                        if(equipmentDetails.getDetail().getInfJsonStr()==null)return;
                        auth=deviceOperate.getResult().getInfJsonStr().getAuth();
                        getOperateStatus("222",deviceOperate.getResult().getInfJsonStr().getState(),auth);
                        currentState=deviceOperate.getResult().getInfJsonStr().getState();

                            if(currentState==0&&auth==0){
                                tvSwitch.setText("关闭未授权");
                            }
                            if(currentState==0&&auth==1){
                                tvSwitch.setText("已授权");
                            }
                            if(currentState==1&&auth==1){
                                tvSwitch.setText("开启");
                            }

                        btnStart.setText(deviceOperate.getResult().getInfJsonStr().getState() !=0||auth==1?"关闭并取消授权":"授权");
                        break;
                    case "204":
                        currentState=deviceOperate.getResult().getState();
                        ivBluetooth.setVisibility(View.GONE);
                        // Once a network command has turned the device off, any open Bluetooth
                        // link is dropped and must be rebuilt for the next Bluetooth command.
                        if(bleUtil!=null&&bleUtil.isConnected&&currentState==0){
                            bleUtil.disConnGatt();
                            isEnabledCmd=false;
                        }
                        tvSwitch.setText(deviceOperate.getResult().getStateStr());
                        getOperateStatus("204",currentState,0);
                        if(online){
                            btnStart.setText(currentState !=0?net==0?"蓝牙关闭":"关闭":"蓝牙开启");
                        }else {
                            btnStart.setText(currentState !=0?"蓝牙关闭":"蓝牙开启");
                        }
                        break;
                    case "203":
                        currentState=deviceOperate.getResult().getState();
                        getOperateStatus("203",currentState,0);
                        ivBluetooth.setVisibility(View.GONE);
                        if(bleUtil!=null&&bleUtil.isConnected&&currentState==0){
                            bleUtil.disConnGatt();
                            isEnabledCmd=false;
                        }
                        switch (currentState ){
                            case 0:
                                tvSwitch.setText("关闭");
                                break;
                            case 1:
                                tvSwitch.setText("开启");
                                break;
                            case 2:
                                tvSwitch.setText("预约模式");
                                break;
                            case 3:
                                tvSwitch.setText("教学模式");
                                break;
                        }
                        if(online){
                            // When online, state 0 offers 蓝牙开启, and a device that is on offers 关闭
                            // or, without a network, 蓝牙关闭. When offline only the Bluetooth labels
                            // appear.
                            btnStart.setText(currentState ==0 ?"蓝牙开启":net==0?"蓝牙关闭":"关闭");
                        }else {
                            btnStart.setText(currentState !=0?"蓝牙关闭":"蓝牙开启");
                        }
                        break;
                }
            }

            @Override
            public void select() {
                super.select();
                dissmissLoadding();
                // Runs after a collect request succeeds. Flipping the current selection keeps the
                // icon in step with whichever endpoint the click chose.
                ivSelect.setSelected(!ivSelect.isSelected());
            }

            @Override
            public void showData(String msg) {
                super.showData(msg);
                showToast(msg);
            }

            @Override
            public void customStatus(String o) {
                super.customStatus(o);
                customStatusName=o;
                    // A "-" already in the label means a suffix was added, so a repeated reply
                    // does not append the name twice. For example, 开启 becomes 开启-X once.
                    if(!tvSwitch.getText().toString().contains("-")){
                        tvSwitch.setText(tvSwitch.getText().toString()+"-"+customStatusName);
                    }
            }
        });
        // Without an auths extra, the list comes from the device found by the "code" extra, and
        // falls back to empty. This keeps judgePermission from seeing null in initView.
        if(auths==null||auths.size()<=0){
            if(getIntent().getStringExtra("code") !=null){
                Device.DevicesBean device=equipmentViewModel.getDeviceByBluetoothmac(getIntent().getStringExtra("code"),null);
                ArrayList<String> auths=device!=null? device.getAuths():null;
                this.auths=auths!=null? auths:new ArrayList<>();
            }else{
                auths=new ArrayList<>();
            }
        }
    }

    /**
     * Requests the custom status name for the current workstate. The reply arrives in the
     * customStatus callback.
     */
    private void getCustomList() {
        HashMap<String ,String> hashMap=new HashMap<>();
        hashMap.put("device_id",String.valueOf(getIntent().getIntExtra("device_id",0)));
        hashMap.put("num",String.valueOf(workstate));
        equipmentViewModel.customStatusGet(hashMap);
    }

    private void clicks(){
        // A manual reconnect that sends no command: isSendCmd false makes the following
        // onConnected stop after the link is up.
        RxView.clicks(ivBluetooth).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                isSendCmd=false;
                connect();
            }
        });
        // Each user toggle saves the teach status to the server when a network exists. For 204 and
        // 203 it also sends a Bluetooth command while the device is on.
        switchTeach.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Swallows the callback caused by setData loading a teach status of 1, and lets
                // later toggles through.
                if(isfirstteach){
                    isfirstteach=false;
                    return;
                }
                if (net!=0){
                    showLoadding();
                    HashMap<String ,String> hashMap=new HashMap<>();
                    hashMap.put("teachstatus",isChecked?"1":"0");
                    hashMap.put("device_id",String.valueOf(getIntent().getIntExtra("device_id",0)));
                    equipmentViewModel.modifyTeachstatus(hashMap);
                }
                switch (type){
                    case "204":
                        if(currentState!=0){
                            // For example, checking with currentState 1 sends cmd 4 with p2 =
                            // teachtime and state 0. Unchecking sends cmd 1 with p2 = normaltime
                            // and state 1. A check is skipped while currentState is 4.
                            if(!isChecked ||currentState!=4 ){
                                cmd=isChecked?4:1;
                                p2=isChecked?teachtime:normaltime;
                                state=isChecked?0:1;
                                logStatusClose=true;
                                accessBluetooth();
                            }
                        }

                        break;
                    case "203":
                        if(currentState!=0){
                            // 203 uses cmd 5 for teach mode and sends p2 0 when leaving it,
                            // instead of normaltime.
                            cmd=isChecked?5:1;
                            p2=isChecked?teachtime:0;
                            state=isChecked?0:1;
                            logStatusClose=true;
                            accessBluetooth();
                        }
                        break;
                }
            }
        });
        RxView.clicks(tvActTopRight).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent=new Intent(EquipmentDetailsActivity.this, EquipmentUsageLogActivity.class);
                intent.putExtra("device_id",String.valueOf(getIntent().getIntExtra("device_id",0)));
                startActivity(intent);
            }
        });
        // Taps are ignored until the details provide encrypt, because the next screen needs its
        // flag and verify code.
        RxView.clicks(llPlayback).filter(new Predicate<Object>() {
            @Override
            public boolean test(Object o) throws Exception {
                return encrypt !=null;
            }
        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent=new Intent(EquipmentDetailsActivity.this,PlaybackActivity.class);
                intent.putExtra("code",getIntent().getStringExtra("code"));
                intent.putExtra("isEncrypt",encrypt.getEncrypt());
                intent.putExtra("verifycode",encrypt.getVerifycode());
                intent.putExtra("device_id",String.valueOf(getIntent().getIntExtra("device_id",0)));
                startActivity(intent);
            }
        });
        RxView.clicks(llMonitor).filter(new Predicate<Object>() {
            @Override
            public boolean test(Object o) throws Exception {
                return encrypt !=null;
            }
        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent=new Intent(EquipmentDetailsActivity.this,EZPlayerActivity.class);
                intent.putExtra("code",getIntent().getStringExtra("code"));
                intent.putExtra("isEncrypt",encrypt.getEncrypt());
                intent.putExtra("verifycode",encrypt.getVerifycode());
                intent.putExtra("device_id",String.valueOf(getIntent().getIntExtra("device_id",0)));
                intent.putStringArrayListExtra("auths",auths);
                startActivity(intent);
            }
        });
        RxView.clicks(llOrder).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent=new Intent(EquipmentDetailsActivity.this,EquipmentBookingTimeActivity.class);
                intent.putExtra("device_id",getIntent().getIntExtra("device_id",0));
                intent.putExtra("name",getIntent().getStringExtra("name"));
                intent.putExtra("address",getIntent().getStringExtra("address"));
                startActivity(intent);
            }
        });
        RxView.clicks(btnBottomOrder).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent=new Intent(EquipmentDetailsActivity.this,EquipmentBookingTimeActivity.class);
                intent.putExtra("device_id",getIntent().getIntExtra("device_id",0));
                intent.putExtra("name",getIntent().getStringExtra("name"));
                intent.putExtra("address",getIntent().getStringExtra("address"));
                startActivity(intent);
            }
        });


        RxView.clicks(btnStart).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                controlDevice();
            }
        });
        RxView.clicks(tvA).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                selectSwitch=1;
                // Switches the highlight to phase A. The values change only if a payload with
                // paramA is known; otherwise changeSwitch gets null and only the highlight moves.
                changeSwitch(selectSwitch, infJsonStr!=null&&infJsonStr.getParamA()!=null?infJsonStr.getParamA():null);

            }
        });
        RxView.clicks(tvB).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                selectSwitch=2;
                changeSwitch(selectSwitch, infJsonStr!=null&&infJsonStr.getParamB()!=null?infJsonStr.getParamB():null);
            }
        });
        RxView.clicks(tvC).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                selectSwitch=3;
                changeSwitch(selectSwitch, infJsonStr!=null&&infJsonStr.getParamC()!=null?infJsonStr.getParamC():null);

            }
        });
        RxView.clicks(ivSelect).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                showLoadding();
                HashMap<String ,Object> hashMap=new HashMap<>();
                hashMap.put("device_id",String.valueOf(getIntent().getIntExtra("device_id",0)));
                // The current icon state picks the endpoint: a selected icon removes the collect
                // and an unselected one adds it. The icon itself flips only in the select
                // callback.
                equipmentViewModel.deviceCollect(hashMap,ivSelect.isSelected()?new Net().DEVICE_COLLECT_DEL: new Net().DEVICE_COLLECT_ADD);
            }
        });
        RxView.clicks(customStatus).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent=new Intent(EquipmentDetailsActivity.this,CustomWorkStatusActivity.class);
                intent.putExtra("device_id",String.valueOf(getIntent().getIntExtra("device_id",0)));
                intent.putExtra("zigbeemac",zigbeemac);
                intent.putExtra("bluetoothmac",bluetoothmac);
                startActivity(intent);
            }
        });
        RxView.clicks(llShare).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent=new Intent(EquipmentDetailsActivity.this,ShareListActivity.class);
                intent.putExtra("device_id",String.valueOf(getIntent().getIntExtra("device_id",0)));
                startActivity(intent);
            }
        });
        RxView.clicks(btnBottomShare).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent=new Intent(EquipmentDetailsActivity.this,ShareListActivity.class);
                intent.putExtra("device_id",String.valueOf(getIntent().getIntExtra("device_id",0)));
                startActivity(intent);
            }
        });


    }
    /**
     * 控制设备
     */
    private void controlDevice(){
        p2=0;
        boolean isLock = type.equals("246");
        if(isLock){
            cmd=1;
            state=1;
            // Bluetooth is used whenever there is no network or the device is offline; otherwise
            // the server opens it.
            if(net==0||!online){
                accessBluetooth();
            }else if(net==1&&online){
                accessInterface();
            }
            return;
        }else if(type.equals("234")||type.equals("232")){
            cmd=1;
            state=1;
            if(net==1&&online){
                accessInterface();
            }else{
                showToast("请按<门铃键>，申请远程开锁");
            }
            return;
        }else if(type.equals("236")){
            cmd=1;
            state=1;
            if(net==0||!online){
                accessBluetooth();
            }else if(net==1&&online){
                accessInterface();
            }
            return;
        }else  if(type.equals("204")){
            // Teach mode turns an off device on with cmd 4 and p2 = teachtime by Bluetooth.
            // Otherwise the device toggles with cmd 1. Turning on always goes by Bluetooth, while
            // turning off falls through to the shared rule at the end.
            if(switchTeach.isChecked()&&currentState==0){
                cmd=4;
                p2=teachtime;
                state=0;
                logStatusClose=true;
                accessBluetooth();
                return;
            }else {
                cmd=1;
                p2=normaltime;
                state=currentState ==0?1:0;
                if(state==1){
                    logStatusClose=true;
                    accessBluetooth();
                    return;
                }
            }
        }else  if(type.equals("205")){
            // For example, currentState 0, online, net 1 and a27 gives state 1, rewritten to 3,
            // sent through the server. currentState 1 with a26 sends 0 through the server.
            // Otherwise, holding a26 sends the plain 1 or 0 by Bluetooth with the cmd left from
            // the last command.
            p2=normaltime;
            state=currentState ==0?1:0;
            if(online&&net==1&&(state==1&&judgePermission(auths,"a27")||state==0&&judgePermission(auths,"a26"))){
                state=currentState ==0?3:0;
                accessInterface();
                return;
            }else if(judgePermission(auths,"a26")){
                accessBluetooth();
            }
            return;
        }else  if(type.equals("222")) {
            // From (state, auth): (0,0) gives 1, (0,1) gives 0, which revokes, and (1,1) gives 0.
            // The route is Bluetooth when offline with a22 or when the device is offline, and the
            // server when the network is up. Offline without a22 while the device is online sends
            // nothing.
            state = currentState !=1?1:0;
            if(currentState==0&&auth==1){
                state=0;
            }
            if(net==0&&judgePermission(auths,"a22")||!online){
                accessBluetooth();
            }else if(net==1){
                accessInterface();
            }
            return;
        }else if(type.equals("203")){
            if(switchTeach.isChecked()&&currentState==0){
               cmd=5;
               p2=teachtime;
               state=0;
               logStatusClose=true;
            }else {
                cmd=1;
                p2=normaltime;
                state=currentState ==0?1:0;
                if(state==1){
                    logStatusClose=true;
                }
            }
            // Turning on or entering teach mode goes by Bluetooth when a18 is held. Turning off
            // with cmd 1 falls through to the shared rule below.
            if((state!=0||cmd!=1)&&judgePermission(auths,"a18")){
                accessBluetooth();
                return;
            }
            }

        // The shared rule for types whose branch did not return.
        if(net==0 || !online) {
            deviceLogStatus=1;
            accessBluetooth();
        }else{
            accessInterface();
        }

    }

    /**
     * Reads type, binds views and applies the first per-type layout from the intent alone. The
     * labels chosen here hold until setData replaces them after the detail request, which is sent
     * only when a network exists.
     */
    private void initView(){
        type = getIntent().getStringExtra("type");
        TextView tvTopCenter = findViewById(R.id.tv_act_top_center);
        tvTopCenter.setText(getIntent().getStringExtra("name"));
        tvActTopRight = findViewById(R.id.tv_act_top_right);
        tvActTopRight.setText("使用日志");
        ImageView ivIcon = findViewById(R.id.iv_equipment_icon);
        ivSelect = findViewById(R.id.iv_select);
        TextView tvName = findViewById(R.id.tv_name);
        tvName.setText(getIntent().getStringExtra("name"));
        TextView tvAddress = findViewById(R.id.tv_address);
        tvAddress.setText("所属房间："+getIntent().getStringExtra("address"));
        tvSwitch = findViewById(R.id.tv_switch);
        tvTotalPower = findViewById(R.id.tv_total_power);
        tvPower = findViewById(R.id.tv_power);
        tvVoltage = findViewById(R.id.tv_voltage);
        tvFactor = findViewById(R.id.tv_factor);
        tvCurrent = findViewById(R.id.tv_current);
        tvActivePower = findViewById(R.id.tv_active_power);
        tvFrequency = findViewById(R.id.tv_frequency);
        tvCo2 = findViewById(R.id.tv_co2);
        llContent = findViewById(R.id.ll_content);
        llStart = findViewById(R.id.ll_start);
        rlTeach = findViewById(R.id.rl_teach);
        switchTeach = findViewById(R.id.switch_teach);
        llLock = findViewById(R.id.ll_lock);
        ll_switch = findViewById(R.id.ll_switch);
        tvA = findViewById(R.id.tv_a);
        tvB = findViewById(R.id.tv_b);
        tvC = findViewById(R.id.tv_c);
        llOrder = findViewById(R.id.ll_order);
        btnStart = findViewById(R.id.btn_start);
        llAllPower = findViewById(R.id.ll_all_power);
        tvOnline = findViewById(R.id.tv_online);
        llMonitor = findViewById(R.id.ll_monitor);
        tvCode = findViewById(R.id.tv_code);
        ivBluetooth = findViewById(R.id.iv_bluetooth);
        llPlayback = findViewById(R.id.ll_playback);
        customStatus = findViewById(R.id.custom_status);
        llShare = findViewById(R.id.ll_share);
        LinearLayout llBottomOrder = findViewById(R.id.ll_bottom_order);
        btnBottomOrder = findViewById(R.id.btn_bottom_order);
        btnBottomShare = findViewById(R.id.btn_bottom_share);
        llHtmlContentView = findViewById(R.id.ll_html_content_view);
        // Only the last six characters of a long code are shown, so a code such as 0123456789
        // appears as 456789. Shorter codes are shown whole.
        if(getIntent().getStringExtra("code")!=null&&getIntent().getStringExtra("code").length()>=6){
            tvCode.setText("设备编号："+getIntent().getStringExtra("code").substring(getIntent().getStringExtra("code").length()-6));
        }else if(getIntent().getStringExtra("code")!=null&&getIntent().getStringExtra("code").length()<6){
            tvCode.setText("设备编号："+getIntent().getStringExtra("code"));
        }

        switch (type) {
            case "246":
                llStart.setVisibility(View.VISIBLE);
                state=1;
                llOrder.setVisibility(View.VISIBLE);
                // Labels depend on net at creation. netConnectedChange relabels them when
                // connectivity changes.
                btnStart.setText(net==0?"蓝牙开门":"开门");
                ivIcon.setImageDrawable(getDrawable(R.drawable.equipment_access_lock_pro));
                break;
            case "236":
                llStart.setVisibility(View.VISIBLE);
                state=1;
                btnStart.setText(net==0?"蓝牙开门":"开门");
                llOrder.setVisibility(View.VISIBLE);
                ivIcon.setImageDrawable(getDrawable(R.drawable.equipment_smart_lock_pro));
                break;
            case "234":
                llStart.setVisibility(View.VISIBLE);
                state=1;
                btnStart.setText("开门");
                llOrder.setVisibility(View.VISIBLE);
                llLock.setVisibility(net==1?View.VISIBLE:View.GONE);
                ivIcon.setImageDrawable(getDrawable(R.drawable.equipment_power_supply_pro));
                break;

            case "232":
                llStart.setVisibility(View.VISIBLE);
                state=1;
                llOrder.setVisibility(View.VISIBLE);
                btnStart.setText("开门");
                llLock.setVisibility(net==1?View.VISIBLE:View.GONE);
                ivIcon.setImageDrawable(getDrawable(R.drawable.equipment_power_supply_pro));
                break;
            case "203":
                llStart.setVisibility(View.VISIBLE);
                llContent.setVisibility(View.VISIBLE);
                llOrder.setVisibility(View.VISIBLE);
                rlTeach.setVisibility(judgePermission(auths,"a20")?View.VISIBLE:View.GONE);
                ivIcon.setImageDrawable(getDrawable(R.drawable.equipment_power_supply_pro));
                btnStart.setText("蓝牙开启");
                break;
            case "222":
                llStart.setVisibility(View.VISIBLE);
                llOrder.setVisibility(View.GONE);
                llContent.setVisibility(View.VISIBLE);
                ivIcon.setImageDrawable(getDrawable(R.drawable.equipment_house_power_pro));
                btnStart.setText("蓝牙授权");
                break;
            case "204":
                llStart.setVisibility(View.VISIBLE);
                llContent.setVisibility(View.VISIBLE);
                llOrder.setVisibility(View.VISIBLE);
                ll_switch.setVisibility(View.GONE);
                // 204 shows the teach row only with both a20 and a18, while 203 needs only a20.
                rlTeach.setVisibility(judgePermission(auths,"a20")&&judgePermission(auths,"a18")?View.VISIBLE:View.GONE);
                llAllPower.setVisibility(View.GONE);
                btnStart.setText("蓝牙开启");
                ivIcon.setImageDrawable(getDrawable(R.drawable.equipment_power_supply_pro));
                break;
            case "205":
                llStart.setVisibility(View.VISIBLE);
                ll_switch.setVisibility(View.GONE);
                llContent.setVisibility(View.VISIBLE);
                llOrder.setVisibility(View.VISIBLE);
                btnStart.setText("蓝牙开启");
                ivIcon.setImageDrawable(getDrawable(R.drawable.equipment_smart_socket_pro));
                customStatus.setVisibility(judgePermission(auths,"a29")?View.VISIBLE:View.GONE);
                break;
            case "100000":
                llPlayback.setVisibility(judgePermission(auths,"a38")?View.VISIBLE:View.GONE);
                llMonitor.setVisibility(judgePermission(auths,"a37")?View.VISIBLE:View.GONE);
                llStart.setVisibility(View.GONE);
                break;
            case "100100"://网页详情
                tvOnline.setVisibility(View.GONE);
                tvSwitch.setVisibility(View.GONE);
                llHtmlContentView.setVisibility(View.VISIBLE);
                llBottomOrder.setVisibility(View.VISIBLE);
                // The web view exists only for this type. finish destroys it only when it was
                // created.
                wView= findViewById(R.id.webView);
                WebSettings webSettings = wView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                tvActTopRight.setVisibility(View.GONE);
                if ("100100".equals(type)){
                    btnBottomShare.setVisibility(judgePermission(auths,"a42")?View.VISIBLE:View.GONE);
                }
                break;
            case "171":
                llStart.setVisibility(View.GONE);
                ivIcon.setImageDrawable(getDrawable(R.drawable.equipment_sensor));
                break;
        }
        if (!"100100".equals(type)){
            llShare.setVisibility(judgePermission(auths,"a42")?View.VISIBLE:View.GONE);
        }
        if(getIntent().getStringExtra("img") !=null){
            Glide.with(this).load(  Net.IMG_HOST+ getIntent().getStringExtra("img")).error(R.drawable.failed_to_load).into(ivIcon);
        }
        // The detail request is keyed by the "code" extra. Offline, no request is sent and setData
        // never runs, so the layout above stays as is.
        HashMap<String ,Object> hashMap=new HashMap<>();
        hashMap.put("device_mac",getIntent().getStringExtra("code"));
        if(net!=0){
            showLoadding();
            equipmentViewModel.getDeviceDetail(hashMap);
        }

    }

    /**
     * 通过蓝牙控制设备
     */
    private void accessBluetooth(){
        if(isEnabledCmd){
            cmd();
            return;
        }
        // A user action ends a running reconnect window, so onConnected sends its command.
        if(reConnectTime>0){
            if(timer!=null)timer.cancel();
            reConnectTime=0;
        }
            connect();

    }

    /**
     * Sends the device code and the prepared state to the server. The reply arrives in the
     * initData(String) callback, which also hides the loading view.
     */
    private void accessInterface(){
        showLoadding();
        HashMap<String ,Object> hashMap=new HashMap<>();
        hashMap.put("device_mac",getIntent().getStringExtra("code"));
        hashMap.put("state",String.valueOf(state));
        equipmentViewModel.deviceControl(hashMap);
    }

    /**
     * Moves the white-on-selected highlight to the chosen phase and greys the other two. The
     * values change only when paramBean is non-null, so a null keeps the last readings.
     */
    private void changeSwitch(Integer selectSwitch, Object paramBean) {
        switch (selectSwitch){
            case 1:
                tvA.setSelected(true);
                tvA.setTextColor(getResources().getColor(R.color.white));
                tvB.setSelected(false);
                tvB.setTextColor(getResources().getColor(R.color.grey33));
                tvC.setSelected(false);
                tvC.setTextColor(getResources().getColor(R.color.grey33));
                if(paramBean!=null)paramChange(JSON.toJSONString(paramBean));
                break;
            case 2:
                tvA.setSelected(false);
                tvA.setTextColor(getResources().getColor(R.color.grey33));
                tvB.setSelected(true);
                tvB.setTextColor(getResources().getColor(R.color.white));
                tvC.setSelected(false);
                tvC.setTextColor(getResources().getColor(R.color.grey33));
                if(paramBean!=null)paramChange(JSON.toJSONString(paramBean));
                break;
            case 3:
                tvA.setSelected(false);
                tvA.setTextColor(getResources().getColor(R.color.grey33));
                tvB.setSelected(false);
                tvB.setTextColor(getResources().getColor(R.color.grey33));
                tvC.setSelected(true);
                tvC.setTextColor(getResources().getColor(R.color.white));
                if( paramBean!=null)paramChange(JSON.toJSONString(paramBean));
                break;
        }
    }

    /**
     * The bean is turned to JSON and read back by key, so its properties must serialize as energy,
     * voltage, cos, current, frequency and power for these lookups to find values.
     */
    private void paramChange(String s) {
        JSONObject jsonObject=JSONObject.parseObject(s);
        tvPower.setText(Utils.bigDecimalFormat(jsonObject.getDouble("energy"),2));
        tvVoltage.setText(Utils.bigDecimalFormat(jsonObject.getDouble("voltage"),2));
        tvFactor.setText(Utils.bigDecimalFormat(jsonObject.getDouble("cos"),2));
        tvCurrent.setText(Utils.bigDecimalFormat(jsonObject.getDouble("current"),2));
        tvFrequency.setText(Utils.bigDecimalFormat(jsonObject.getDouble("frequency"),2));
        tvActivePower.setText(Utils.bigDecimalFormat(jsonObject.getDouble("power"),0));
    }

    /**
     * Shows the door as open and disables the button for the 3 s of the countdown. onFinish then
     * marks the device offline and calls timer's onFinish directly, applying the doorbell
     * countdown's end labels.
     */
    private void lockTimer(){
            tvSwitch.setText("门已开");
            getOperateStatus("236",0,0);
            btnStart.setText("开门");
            if(lockTimer==null){
                lockTimer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        btnStart.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        if (timer!=null)timer.onFinish();
                        btnStart.setEnabled(true);
                        btnStart.setText("开门");
                        tvSwitch.setText("门已关");
                        tvOnline.setText("离线");
                        online=false;
                    }
                };
            }
            lockTimer.start();




    }
    @Override
    public void readMsg(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject recallJsonStr = JSONObject.parseObject(msg);
                        // Pushes for other devices share the listener and are dropped here. The
                        // comparison uses the intent's zigbeemac extra again, not the field.
                        if (!getIntent().getStringExtra("zigbeemac").equals(recallJsonStr.getString("mac"))) {
                            return;
                        }
                        JSONObject jsonObject = recallJsonStr.getJSONObject("infHex");
                        // Pushes without an infHex object carry nothing to show and change no
                        // state.
                        if(jsonObject==null)return;
                        switch (type) {
                            case "171":
                                tvOnline.setText("在线");
                                tvSwitch.setText(jsonObject.getInteger("state")==0?"正常":"报警");
                                online=true;
                                break;
                            case "246":
                                online=true;
                                tvSwitch.setText(recallJsonStr.getJSONObject("infHex").getInteger("state")==1?"门已开":"门已关");
                                getOperateStatus("246",0,0);
                                btnStart.setText("开门");
                                break;
                            case "236":
                                tvOnline.setText("在线");
                                Integer state=recallJsonStr.getJSONObject("infHex").getInteger("state");
                                Integer cmd=recallJsonStr.getJSONObject("infHex").getInteger("cmd");
                                // cmd 1 starts or restarts a 60 s window in which the button
                                // counts down, for example 开门(剩余时间45s) after 15 s. cancel then
                                // start restarts it from 60 on repeated presses, and the progress
                                // dialog opens only when it is not already showing.
                                if(cmd==1){
                                    if (timer==null){
                                        timer = new CountDownTimer(60*1000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                doorbell=(int)millisUntilFinished/1000;
                                                btnStart.setText("开门(剩余时间"+doorbell+"s)");
                                            }

                                            @Override
                                            public void onFinish() {
                                                doorbell=0;
                                                btnStart.setText("蓝牙开门");
                                                tvOnline.setText("离线");
                                                online=false;
                                            }
                                        };
                                    }
                                    timer.cancel();
                                    btnStart.setText("开门");
                                    tvOnline.setText("在线");
                                    online=true;
                                    timer.start();
                                    if (progressBarDialog==null|| !progressBarDialog.isShowing()){
                                        showProgressBar();
                                    }
                                    return;
                                }
                                // cmd 3 reports the lock status by state: 1 closed, 2 open, 3 and
                                // 4 bolt locked or unlocked, 5 and 7 double lock set or released.
                                // Other values keep the previous text.
                                if(cmd==3){
                                    switch (state){
                                        case 1:
                                            tvSwitch.setText("门已关");
                                            break;
                                        case 2://已开门
                                            tvSwitch.setText("门已开");
                                            break;
                                        case 3://方舌上锁
                                            tvSwitch.setText("方舌上锁");
                                            break;
                                        case 4://方舌解锁
                                            tvSwitch.setText("方舌解锁");
                                            break;
                                        case 5://反锁上锁
                                            tvSwitch.setText("反锁上锁");
                                            break;
                                        case 7://反锁解锁
                                            tvSwitch.setText("反锁解锁");
                                            break;
                                    }
                                    getOperateStatus("236",0,0);
                                    btnStart.setText("开门");
                                    if (timer!=null)timer.cancel();
                                    return;
                                }else   if(cmd==2||cmd==4||cmd==5||(cmd==6&&state==1)||cmd==7){
                                    if (timer!=null)timer.cancel();
                                    btnStart.setText("开门");
                                    controlDeviceLog(1);
                                }
                                break;
                            case "234":
                                tvOnline.setText("在线");
                                Integer cmd1=recallJsonStr.getJSONObject("infHex").getInteger("cmd");
                                Integer state1=recallJsonStr.getJSONObject("infHex").getInteger("state");
                                // The same doorbell window as for 236, with a toast asking the
                                // user to unlock within 60 s. When it ends the button keeps 开门
                                // instead of the Bluetooth label.
                                if(cmd1==1){
                                showToast("收到门铃消息,请在60s内完成开锁");
                                    if (timer==null){
                                         timer = new CountDownTimer(60*1000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                doorbell=(int)millisUntilFinished/1000;
                                                btnStart.setText("开门(剩余时间"+doorbell+"s)");
                                            }

                                            @Override
                                            public void onFinish() {
                                                doorbell=0;
                                                btnStart.setText("开门");
                                                tvOnline.setText("离线");
                                                online=false;
                                            }
                                        };
                                    }
                                    timer.cancel();
                                    btnStart.setText("开门");
                                    tvOnline.setText("在线");
                                    online=true;
                                    timer.start();
                                    if (progressBarDialog==null|| !progressBarDialog.isShowing()){
                                        showProgressBar();
                                    }
                                    return;
                                }
                                if(cmd1==3){
                                    switch (state1){
                                        case 1:
                                            tvSwitch.setText("门已关");
                                            break;
                                        case 2://已开门
                                            tvSwitch.setText("门已开");
                                            break;
                                        case 3://方舌上锁
                                            tvSwitch.setText("方舌上锁");
                                            break;
                                        case 4://方舌解锁
                                            tvSwitch.setText("方舌解锁");
                                            break;
                                        case 5://反锁上锁
                                            tvSwitch.setText("反锁上锁");
                                            break;
                                        case 7://反锁解锁
                                            tvSwitch.setText("反锁解锁");
                                            break;
                                    }
                                    getOperateStatus("234",0,0);
                                    btnStart.setText("开门");
                                    if (timer!=null)timer.cancel();
                                    return;
                                }else   if(cmd1==2||cmd1==4||cmd1==5||(cmd1==6&&state1==1)||cmd1==7){
                                    tvSwitch.setText("门已开");
                                    if (timer!=null)timer.cancel();
                                    getOperateStatus("234",0,0);
                                    btnStart.setText("开门");
                                    if(lockTimer==null){
                                        lockTimer = new CountDownTimer(3000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                btnStart.setEnabled(false);
                                            }

                                            @Override
                                            public void onFinish() {
                                                if (timer!=null)timer.onFinish();
                                                btnStart.setEnabled(true);
                                                btnStart.setText("开门");
                                                tvSwitch.setText("门已关");
                                                tvOnline.setText("离线");
                                                online=false;
                                            }
                                        };
                                    }
                                    lockTimer.start();
                                }

                                break;
                            case "232":
                                tvOnline.setText("在线");
                                Integer cmd2=recallJsonStr.getJSONObject("infHex").getInteger("cmd");
                                Integer state2=recallJsonStr.getJSONObject("infHex").getInteger("state");
                                if(cmd2==1){
                                    showToast("收到门铃消息,请在60s内完成开锁");
                                    if (timer==null){
                                        timer = new CountDownTimer(60*1000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                doorbell=(int)millisUntilFinished/1000;
                                                btnStart.setText("开门(剩余时间"+doorbell+"s)");
                                            }

                                            @Override
                                            public void onFinish() {
                                                doorbell=0;
                                                btnStart.setText("开门");
                                                tvOnline.setText("离线");
                                                online=false;
                                            }
                                        };
                                    }
                                    timer.cancel();
                                    btnStart.setText("开门");
                                    tvOnline.setText("在线");
                                    online=true;
                                    timer.start();
                                    if (progressBarDialog==null|| !progressBarDialog.isShowing()){
                                        showProgressBar();
                                    }
                                    return;
                                }
                                if(cmd2==3){
                                    switch (state2){
                                        case 1:
                                            tvSwitch.setText("门已关");
                                            break;
                                        case 2://已开门
                                            tvSwitch.setText("门已开");
                                            break;
                                        case 3://方舌上锁
                                            tvSwitch.setText("方舌上锁");
                                            break;
                                        case 4://方舌解锁
                                            tvSwitch.setText("方舌解锁");
                                            break;
                                        case 5://反锁上锁
                                            tvSwitch.setText("反锁上锁");
                                            break;
                                        case 7://反锁解锁
                                            tvSwitch.setText("反锁解锁");
                                            break;
                                    }
                                    getOperateStatus("232",0,0);
                                    btnStart.setText("开门");
                                    if (timer!=null)timer.cancel();
                                    return;
                                }else   if(cmd2==2||cmd2==4||cmd2==5||(cmd2==6&&state2==1)||cmd2==7){
                                    tvSwitch.setText("门已开");
                                    if (timer!=null)timer.cancel();
                                    getOperateStatus("232",0,0);
                                    btnStart.setText("开门");
                                    if(lockTimer==null){
                                        lockTimer = new CountDownTimer(3000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                btnStart.setEnabled(false);
                                            }

                                            @Override
                                            public void onFinish() {
                                                if (timer!=null)timer.onFinish();
                                                btnStart.setEnabled(true);
                                                btnStart.setText("开门");
                                                tvSwitch.setText("门已关");
                                                tvOnline.setText("离线");
                                                online=false;
                                            }
                                        };
                                    }
                                    lockTimer.start();
                                }

                                break;
                            case "222":
                                online=true;
                                // cmd 2 only refreshes auth, currentState and the button. cmd 10
                                // only shows 手动开启 when the stored state is 2. Any other cmd runs
                                // the full update below.
                                if (jsonObject.getInteger("cmd")==2){
                                    auth=jsonObject.getInteger("auth");
                                    currentState=jsonObject.getInteger("state");
                                    btnStart.setText( jsonObject.getInteger("state")!=0||jsonObject.getInteger("auth")==1?"关闭并取消授权":"授权");
                                    break;
                                }else if(jsonObject.getInteger("cmd")==10){
                                    switch (currentState ){
                                        case 2:
                                            tvSwitch.setText("手动开启");
                                            break;
                                    }
                                    break;
                                }
                                if (jsonObject.getInteger("manual")==1||jsonObject.getInteger("manual")==0){
                                    if(jsonObject.getInteger("state")==0&&jsonObject.getInteger("auth")==0){
                                        tvSwitch.setText("关闭未授权");
                                    }
                                    if(jsonObject.getInteger("state")==0&&jsonObject.getInteger("auth")==1){
                                        tvSwitch.setText("已授权");
                                    }
                                    if(jsonObject.getInteger("state")==1&&jsonObject.getInteger("auth")==1){
                                        tvSwitch.setText("开启");
                                    }
                                }

                                if (jsonObject.getInteger("manual")==2){
                                    tvSwitch.setText("手动开启");
                                }
                                llStart.setVisibility(View.VISIBLE);
                                auth=jsonObject.getInteger("auth");
                                currentState=jsonObject.getInteger("state");
                                btnStart.setText( jsonObject.getInteger("state")!=0||jsonObject.getInteger("auth")==1?"关闭并取消授权":"授权");
                                getOperateStatus("222",jsonObject.getInteger("state"),jsonObject.getInteger("auth"));
                                tvTotalPower.setText(Utils.bigDecimalFormat(jsonObject.getJSONObject("paramA").getDouble("energy")+ jsonObject.getJSONObject("paramB").getDouble("energy")+jsonObject.getJSONObject("paramC").getDouble("energy"),2));
                                // Rebuilds infJsonStr from the push, so later tvA/tvB/tvC taps
                                // show these values instead of the loaded ones.
                                infJsonStr= JSONObject.parseObject(jsonObject.toJSONString(), EquipmentDetails.DetailBean.InfJsonStrBean.class);
                               JSONObject selectSwitchJsonO=null;
                                switch (selectSwitch){
                                    case 1:
                                        selectSwitchJsonO=jsonObject.getJSONObject("paramA");

                                        break;
                                    case 2:
                                        selectSwitchJsonO=jsonObject.getJSONObject("paramB");
                                        break;
                                    case 3:
                                        selectSwitchJsonO=jsonObject.getJSONObject("paramC");
                                        break;
                                }
                                if(selectSwitchJsonO!=null){
                                    tvPower.setText(Utils.bigDecimalFormat(selectSwitchJsonO.getDouble("energy"),2));
                                    tvVoltage.setText(Utils.bigDecimalFormat(selectSwitchJsonO.getDouble("voltage"),2));
                                    tvFactor.setText(Utils.bigDecimalFormat(selectSwitchJsonO.getDouble("cos"),2));
                                    tvCurrent.setText(Utils.bigDecimalFormat(selectSwitchJsonO.getDouble("current"),2));
                                    tvFrequency.setText(Utils.bigDecimalFormat(selectSwitchJsonO.getDouble("frequency"),2));
                                    tvActivePower.setText(Utils.bigDecimalFormat(selectSwitchJsonO.getDouble("power"),0));
                                }

                                break;
                            case "203":
                                online=true;
                                currentState  =jsonObject.getInteger("state");
                                // cmd 3 only shows 手动开启 for state 2 and stops. cmd 2 only relabels
                                // by state and skips the readings. Any other cmd clears the phase
                                // values with a null changeSwitch before the full update.
                                if (jsonObject.getInteger("cmd")==3){
                                    switch (currentState ){
                                        case 2:
                                            tvSwitch.setText("手动开启");
                                            break;
                                    }
                                    return;
                                }else if(jsonObject.getInteger("cmd")==2){
                                    switch (currentState ){
                                        case 0:
                                            tvSwitch.setText("关闭");
                                            break;
                                        case 1:
                                            tvSwitch.setText("开启");
                                            break;
                                        case 2:
                                            tvSwitch.setText("预约模式");
                                            break;
                                        case 3:
                                            tvSwitch.setText("教学模式");
                                            break;
                                    }
                                    break;
                                }else {
                                    changeSwitch(selectSwitch, null);
                                }
                                getOperateStatus("203",currentState,0);

                                if(jsonObject.getInteger("manual")==1||jsonObject.getInteger("manual")==0){
                                    switch (currentState ){
                                        case 0:
                                            tvSwitch.setText("关闭");
                                            break;
                                        case 1:
                                            tvSwitch.setText("开启");
                                            break;
                                        case 2:
                                            tvSwitch.setText("预约模式");
                                            break;
                                        case 3:
                                            tvSwitch.setText("教学模式");
                                            break;
                                    }
                                }

                                if (jsonObject.getInteger("manual")==2){
                                    tvSwitch.setText("手动开启");
                                }
                                // The Bluetooth reconnect icon only applies to a device that is on
                                // or reserved, so it is hidden for any other state.
                                if(currentState !=1&&currentState !=2&&ivBluetooth.getVisibility()==View.VISIBLE){
                                    ivBluetooth.setVisibility(View.GONE);
                                }

                                btnStart.setText(currentState==0?"蓝牙开启":net==0?"蓝牙关闭":"关闭");
                                tvTotalPower.setText(Utils.bigDecimalFormat(jsonObject.getJSONObject("paramA").getDouble("energy")+ jsonObject.getJSONObject("paramB").getDouble("energy")+jsonObject.getJSONObject("paramC").getDouble("energy"),2));
                                infJsonStr= JSONObject.parseObject(jsonObject.toJSONString(), EquipmentDetails.DetailBean.InfJsonStrBean.class);
                                JSONObject selectSwitchJsonO1=null;
                                switch (selectSwitch){
                                    case 1:
                                        selectSwitchJsonO1=jsonObject.getJSONObject("paramA");

                                        break;
                                    case 2:
                                        selectSwitchJsonO1=jsonObject.getJSONObject("paramB");
                                        break;
                                    case 3:
                                        selectSwitchJsonO1=jsonObject.getJSONObject("paramC");
                                        break;
                                }
                                if(selectSwitchJsonO1!=null){
                                    tvPower.setText(Utils.bigDecimalFormat(selectSwitchJsonO1.getDouble("energy"),2));
                                    tvVoltage.setText(Utils.bigDecimalFormat(selectSwitchJsonO1.getDouble("voltage"),2));
                                    tvFactor.setText(Utils.bigDecimalFormat(selectSwitchJsonO1.getDouble("cos"),2));
                                    tvCurrent.setText(Utils.bigDecimalFormat(selectSwitchJsonO1.getDouble("current"),2));
                                    tvFrequency.setText(Utils.bigDecimalFormat(selectSwitchJsonO1.getDouble("frequency"),2));
                                    tvActivePower.setText(Utils.bigDecimalFormat(selectSwitchJsonO1.getDouble("power"),0));
                                }


                                break;
                            case "204":
                                online=true;
                                currentState  =jsonObject.getInteger("state");
                                switch (jsonObject.getInteger("state") ){
                                    case 0:
                                        tvSwitch.setText("关闭");
                                        break;
                                    case 1:
                                        tvSwitch.setText("开启");
                                        break;
                                    case 2:
                                        tvSwitch.setText("预约开启");
                                        break;
                                    case 3:
                                        tvSwitch.setText("教学开启");
                                        break;
                                }
                                if(currentState !=1&&currentState !=2&&ivBluetooth.getVisibility()==View.VISIBLE){
                                    ivBluetooth.setVisibility(View.GONE);
                                }

                                getOperateStatus("204",currentState,0);
                                btnStart.setText(jsonObject.getInteger("state")==0?"蓝牙开启":"关闭");
                                // 204 reports one phase, so its readings sit directly in infHex
                                // rather than under paramA to paramC.
                                tvPower.setText(Utils.bigDecimalFormat(jsonObject.getDouble("energy"),2));
                                tvVoltage.setText(Utils.bigDecimalFormat(jsonObject.getDouble("voltage"),2));
                                tvFactor.setText(Utils.bigDecimalFormat(jsonObject.getDouble("cos"),2));
                                tvCurrent.setText(Utils.bigDecimalFormat(jsonObject.getDouble("current"),2));
                                tvFrequency.setText(Utils.bigDecimalFormat(jsonObject.getDouble("frequency"),2));
                                tvActivePower.setText(Utils.bigDecimalFormat(jsonObject.getDouble("power"),0));
                                break;
                            case "205":
                                online=true;
                                // cmd 2 reports a manual switch and only relabels. The readings
                                // and the workstate stay as they were.
                                if (jsonObject.getInteger("cmd")==2){
                                    tvSwitch.setText(jsonObject.getInteger("state")!=0? "手动开启" :"关闭");
                                    return;
                                }
                                getOperateStatus("205",currentState,0);
                                // The second call, with the pushed state, decides the final
                                // visibility of llStart.
                                getOperateStatus("205",jsonObject.getInteger("state"),0);
                                tvSwitch.setText(jsonObject.getInteger("state")  == 0? "关闭" : "开启");
                                btnStart.setText(jsonObject.getInteger("state") ==0?"开启":"关闭");
                                tvPower.setText(Utils.bigDecimalFormat(jsonObject.getDouble("energy"),2));
                                tvVoltage.setText(Utils.bigDecimalFormat(jsonObject.getDouble("voltage"),2));
                                tvFactor.setText(Utils.bigDecimalFormat(jsonObject.getDouble("cos"),2));
                                tvCurrent.setText(Utils.bigDecimalFormat(jsonObject.getDouble("current"),2));
                                tvFrequency.setText(Utils.bigDecimalFormat(jsonObject.getDouble("frequency"),2));
                                tvActivePower.setText(Utils.bigDecimalFormat(jsonObject.getDouble("power"),0));

                                // A new nonzero workstate fetches its name, and 0 clears it. The
                                // label below gets the previously fetched name appended, and the
                                // customStatus reply appends the new one if no "-" is there yet.
                                if(workstate !=jsonObject.getInteger("workstate")&&jsonObject.getInteger("workstate")!=0){
                                    workstate =jsonObject.getInteger("workstate");
                                    getCustomList();
                                }
                                if (jsonObject.getInteger("workstate")==0){
                                    workstate =jsonObject.getInteger("workstate");
                                }
                                    tvSwitch.setText(workstate ==0||"".equals(customStatusName)?tvSwitch.getText():tvSwitch.getText()+"-"+customStatusName);

                                break;
                        }
                    }
                });

    }

    @Override
    public void onChange(final boolean isConnect) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isConnect){
                    debugShowToast("TCP接受数据：已连接");
                }else {
                    debugShowToast("TCP接受数据：已断开");
                }
            }
        });
    }
    /**
     * Subscribes to TCP pushes for this device's zigbeemac. onStart and onStop pair it with
     * unSubMac, and only while a network exists.
     */
    private void subMac() {
        if(zigbeemac !=null&&zigbeemac.length()>0) tcpConnect= TcpController.subscribeDevice(zigbeemac);
    }

    private void unSubMac() {
        if(zigbeemac !=null&&zigbeemac.length()>0){
            tcpConnect=TcpController.unsubscribeDevice(zigbeemac);
            Log.e("TCP取消订阅当前设备mac信息",  tcpConnect+"");
        }
    }



    /**
     * Connects to the device over Bluetooth LE. When the adapter is missing or off it asks to
     * enable it and returns before arming the timeout; onActivityResult repeats the remaining
     * steps after approval. With a link already up it calls breakOff instead of connecting.
     * Otherwise it shows loading, creates BleUtil on first use and connects by address.
     */
    private void connect(){

        if(BluetoothAdapter.getDefaultAdapter()==null||!BluetoothAdapter.getDefaultAdapter().isEnabled()){//检查蓝牙是否开启
            startBluetooth();
            return;
        }
        // Arms the 30 s watchdog before the early return below, so an empty address still ends
        // with connectTimeOut dismissing the loading view.
        timeOutCheck();
        if(isEnabledCmd){
            bleUtil.breakOff();
        }else{
            showLoadding();
            if(!(zigbeemac.length()>0&&bluetoothmac.length()>0)){
               showToast("ZigBee和蓝牙mac均不能为空");
                    return;
            }
           if(bleUtil==null){
                bleUtil = BleUtil.getNewInstance(this);
                bleUtil.setBTUtilListener(this);
                bleUtil.init();
            }
            BluetoothDevice device = bleUtil.getmBtAdapter().getRemoteDevice(bluetoothmac);
            bleUtil.connectLeDevice(device);
        }
    }

    private void cmd() {
        // For example, type "204" is sent as device class 204. All three of zigbeemac, type and
        // bluetoothmac must be non-empty.
        if(zigbeemac.length()>0&&type.length()>0&&bluetoothmac.length()>0){
            int deviceClass = Integer.parseInt(type);
            String result=bleUtil.sendCmd(deviceClass,zigbeemac,cmd,state,p2,bluetoothmac);
            // A non-null result is an error text from sendCmd and is only shown. A null result
            // arms the 5 s acknowledgement watchdog.
            if(result!=null){
                showToast(result);
            }else {
                hasCmdAck=false;
                handler.sendEmptyMessageDelayed(2, 5*1000);
            }
        }else{
            showToast("ZigBee和蓝牙mac以及class均不能为空");
        }
    }

    private void timeOutCheck(){
        hasSuccess = false;
        handler.sendEmptyMessageDelayed(1, 30*1000);
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        if((net!=0) && (("203".equals(type)) || ("204".equals(type)))){
            if(deviceLogControl==null){
                deviceLogControl=new DeviceLogControl();
                deviceLogControlMap=new HashMap<>();
                deviceLogControlMap.put("device_id", String.valueOf(getIntent().getIntExtra("device_id",0)));
            }
            deviceLogControlMap.put("state",String.valueOf(2));
            deviceLogControl.controlBleLog(deviceLogControlMap);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dissmissLoadding();
                ivBluetooth.setVisibility(View.GONE);
                isEnabledCmd=true;
                hasSuccess = true;
                // The link is up, so the 30 s connection watchdog is cancelled.
                if(handler.hasMessages(1)){
                    handler.removeMessages(1);
                }
                if(!isSendCmd){
                    isSendCmd=true;
                    return;
                }
                // A connection made by the user sends the prepared command. One made inside the
                // reconnect window only ends the window and sends nothing.
                if(reConnectTime==0){
                    cmd();
                }else {
                    if(timer!=null)timer.cancel();
                    reConnectTime=0;
                }

            }
        });

    }

    @Override
    public void onDisConnected(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isEnabledCmd = false;
                if((type.equals("203") || type.equals("204"))&&(currentState==1||currentState==2)){
                    if(reConnectTime==0)countDownTimer();
                    if(reConnectTime>0)connect();
                }

            }
        });

    }

    /**
     * Runs the reconnect window for normaltime seconds, keeping the seconds left in reConnectTime.
     * When it ends, the Bluetooth icon is shown if the link is still down and the device is still
     * on or reserved. With normaltime 0 it ends almost at once.
     */
    public void countDownTimer(){

            // timer is created here only when it is null. Only types 203 and 204 open this
            // window, and they have no doorbell countdown, so it is always this one.
            if(timer==null){
                timer = new CountDownTimer(normaltime*1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        reConnectTime=(int)millisUntilFinished/1000;
                    }

                    @Override
                    public void onFinish() {
                        reConnectTime=0;
                        if(!isEnabledCmd&&(type.equals("203") || type.equals("204"))&&(currentState==1||currentState==2))ivBluetooth.setVisibility(View.VISIBLE);

                    }
                };
            }
            timer.start();
    }
    @Override
    public void onConnecting(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isEnabledCmd = false;
            }
        });

    }

    @Override
    public void onDisConnecting(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isEnabledCmd = false;
            }
        });

    }

    /**
     * The remaining listener callbacks are required by the implemented interfaces and are left
     * empty here.
     */
    @Override
    public void onModel(int state) {

    }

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
    public void onStrength(int rssi) {
    }
    @Override
    public void stateTurningOn() {

    }

    @Override
    public void stateOn() {

    }

    @Override
    public void stateTurningOff() {

    }

    @Override
    public void stateOff() {

    }
    /**
     * Registered in initBlueTooth for adapter state changes. A missing EXTRA_STATE reads as 0 and
     * matches no case.
     */
    public  class BlueToothStatusReceive extends BroadcastReceiver {
        public  BlueToothStatusReceive(){}
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                case BluetoothAdapter.STATE_ON:
                    // When the adapter comes back during a reconnect window, a new BleUtil is
                    // created and the device reconnected.
                    if(reConnectTime>0){
                        bleUtil=null;
                        connect();
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    isEnabledCmd = false;
                    if((type.equals("203") || type.equals("204"))&&(currentState==1||currentState==2)){
                        // Turning the adapter off treats the link as lost, as in onDisConnected.
                        // The reconnect that follows does not resend the command, because
                        // isSendCmd is false.
                        isSendCmd=false;
                        if(reConnectTime==0)countDownTimer();
                        if(reConnectTime>0)connect();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribes only while a network exists. Subscription state is not updated when the
        // network changes while the activity is visible.
        if (net!=0){
            subMac();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (net!=0){
            unSubMac();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    public void receiveMsg(int code, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            hasCmdAck = true;
            if(handler.hasMessages(2)){
                handler.removeMessages(2);
            }
            if (msg==null|| msg.length()<=0)return;
            JSONObject jsonObject=JSONObject.parseObject(msg);
            Integer state=jsonObject.getInteger("state");
            // The link is dropped after each reply, except for 203 and 204 with a nonzero state,
            // which keep it for further commands. For example, 246 always disconnects, 204 with
            // state 1 stays connected, and 204 with state 0 disconnects.
            if((!type.equals("203") || state==0)&&(!type.equals("204") || state==0)){
                if(bleUtil!=null&&bleUtil.isConnected){
                    bleUtil.disConnGatt();
                    isEnabledCmd=false;
                }
            }
            switch (type){

                case "246":
                    tvSwitch.setText("--");
                    showToast("门已开");
                    // The open is logged with state 1, and the label shows "--" because the door
                    // state is not known from the reply.
                    controlDeviceLog(1);
                    break;
                case "205":
                    currentState=state;
                    tvSwitch.setText(currentState  == 0? "关闭" : "开启");
                    btnStart.setText(currentState ==0?"蓝牙开启":"蓝牙关闭" );
                    getOperateStatus("205",currentState,0);
                    break;
                case "204":
                    currentState=state;
                    getOperateStatus("204",currentState,0);
                    switch (state ){
                        case 0:
                            tvSwitch.setText("关闭");
                            break;
                        case 1:
                            tvSwitch.setText("开启");
                            break;
                        case 2:
                            tvSwitch.setText("预约开启");
                            break;
                        case 3:
                            tvSwitch.setText("教学开启");
                            break;
                    }
                    // Only a cmd 2 reply after a user action is logged. States 0, 1 and 3 are
                    // logged as themselves; any other state logs the deviceLogStatus left from
                    // before.
                    if(jsonObject.getInteger("cmd")==2&&logStatusClose){

                        switch ( state ){
                            case 0:
                                deviceLogStatus=0;
                                break;
                            case 1:
                                deviceLogStatus=1;
                                break;
                            case 3:
                                deviceLogStatus=3;
                                break;
                        }
                        controlDeviceLog(deviceLogStatus);
                    }
                    // Cleared after every 204 reply, so only the first reply after a user action
                    // can be logged.
                    logStatusClose=false;
                    btnStart.setText(state==0?"蓝牙开启": net==0?"蓝牙关闭":"关闭");
                    break;
                case "203":
                    currentState=state;
                    getOperateStatus("203",currentState,0);
                    switch (state ){
                        case 0:
                            tvSwitch.setText("关闭");
                            break;
                        case 1:
                            tvSwitch.setText("开启");
                            break;
                        case 2:
                            tvSwitch.setText("预约模式");
                            break;
                        case 3:
                            tvSwitch.setText("教学模式");
                            break;
                    }
                    if(jsonObject.getInteger("cmd")==2&&logStatusClose){
                        logStatusClose=false;
                        switch ( state ){
                            case 0:
                                deviceLogStatus=0;
                                break;
                            case 1:
                                deviceLogStatus=1;
                                break;
                            case 3:
                                deviceLogStatus=3;
                                break;
                        }
                        controlDeviceLog(deviceLogStatus);
                    }
                    logStatusClose=false;
                    btnStart.setText(state==0?"蓝牙开启": net==0?"蓝牙关闭":"关闭");
                    break;
                case "222":
                    currentState=state;
                    // auth follows state here: state 1 means authorized and 0 means closed and
                    // unauthorized, each logged with the same value.
                    auth= state ==1?1:0;
                    if(state==0){
                        tvSwitch.setText("关闭未授权");
                        controlDeviceLog(0);
                    }
                    if(state==1){
                        tvSwitch.setText("已授权");
                        controlDeviceLog(1);
                    }
                    btnStart.setText(state ==0&&auth!=1?"蓝牙授权":"蓝牙关闭并取消授权");
                    break;
            }
            }
        });
    }

    /**
     * Sends a log entry with the given state only while a network exists. The log client and its
     * map are created on first use and reused, with device_id fixed and state overwritten.
     */
    public void controlDeviceLog(int state){
        if(net!=0){
            if(deviceLogControl==null){
                deviceLogControl=new DeviceLogControl();
                deviceLogControlMap=new HashMap<>();
                deviceLogControlMap.put("device_id", String.valueOf(getIntent().getIntExtra("device_id",0)));
            }
            deviceLogControlMap.put("state",String.valueOf(state));
            deviceLogControl.controlBleLog(deviceLogControlMap);
        }

    }

    @Override
    public void connectTimeOut(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dissmissLoadding();
                showToast("蓝牙连接超时");
                isEnabledCmd = false;
            }
        });
    }
    //注册TCP监听并初始化蓝牙状态
    private void initBlueTooth() {
        // Pref values that are missing read as "" and -1, and then the TCP client keeps its
        // current host. Calling onChange and onDisConnected(null) sets the starting state: a debug
        // toast and isEnabledCmd false. At that point currentState is normally still 0, so no
        // reconnect window opens.
        registerReceiver(blueToothStatusReceive = new BlueToothStatusReceive(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        RcTcpUtil.addReadListener(this);
        NettyClient mNettyClient = NettyClient.getInstance();
        String host = PrefUtils.getString(this, "tcp_net_host", "");
        int port = PrefUtils.getInt(this, "tcp_net_port", -1);
        if (!host.equals("")&&port!=-1){
            mNettyClient.changeConnect(host, port);
        }
        mNettyClient.setRcTcpStateListener(this);
        onChange(NettyClient.getInstance().isConnected);
        onDisConnected(null);

    }

    @Override
    public void finish() {
        RcTcpUtil.removeReadListener(this);
        NettyClient.getInstance().setRcTcpStateListener(null);
        if(bleUtil!=null){bleUtil.unregisterReceiver();}
        if(blueToothStatusReceive!=null){unregisterReceiver(blueToothStatusReceive);blueToothStatusReceive=null;}
        // bleUtil is non-null here, because only onConnected sets isEnabledCmd. 203 and 204 are
        // left without breakOff.
        if(isEnabledCmd&&!type.equals("203")&&!type.equals("204")){
            bleUtil.breakOff();
        }
        if(handler.hasMessages(1)){
            handler.removeMessages(1);
        }
        if(handler.hasMessages(2)){
            handler.removeMessages(2);
        }
        if(timer!=null)timer.cancel();
        if(agreementTimer!=null)agreementTimer.cancel();
        if(lockTimer!=null)lockTimer.cancel();
        if (wView !=null){
            wView.destroy();
        }
        if (numberbarTimer !=null){
            numberbarTimer.cancel();
        }
        super.finish();

    }

    @Override
    public void netConnectedChange(NetworkType networkType) {
        super.netConnectedChange(networkType);
        llHint.setVisibility(networkType.getStatus()==0?View.VISIBLE:View.GONE);
         net=networkType.getStatus()==0?0:1;
        netWorkChange();
    }

    /**
     * Relabels the button and recomputes the control row when connectivity changes, using the last
     * known currentState and auth. The 203 case applies the same rule as getOperateStatus("203")
     * inline.
     */
    private void netWorkChange() {

        switch (type){
            case "246":
                btnStart.setText(net==0?"蓝牙开门":"开门");
                getOperateStatus("246",0,0);
                break;
            case "234":
                llLock.setVisibility(net==1?View.VISIBLE:View.GONE);
                btnStart.setText(net!=0?"开门":"开门");
                getOperateStatus("234",0,0);
                break;
            case "232":
                llLock.setVisibility(net==1?View.VISIBLE:View.GONE);
                btnStart.setText(net!=0?"开门":"开门");
                getOperateStatus("232",0,0);
                break;
            case "236":
                btnStart.setText(net==0?"蓝牙开门":"开门");
                getOperateStatus("236",0,0);
                break;
            case "204":
                if(net==0)btnStart.setText(currentState ==0?"蓝牙开启":"蓝牙关闭");
                if(net!=0)btnStart.setText(currentState!=0?"关闭":"蓝牙开启");
                getOperateStatus("204",currentState,0);
                break;
            case "205":
                if(net==0)btnStart.setText(currentState!=0?"蓝牙关闭":"蓝牙开启");
                if(net!=0)btnStart.setText(currentState ==0?"开启":"关闭");
                getOperateStatus("205",currentState,0);
                break;
            case "203":
                llStart.setVisibility(judgePermission(auths,"a18")||(currentState!=0&&net==1&&judgePermission(auths,"a19"))?View.VISIBLE:View.GONE);
                if(online)btnStart.setText(currentState!=0?net==0?"蓝牙关闭":"关闭":"蓝牙开启");
                if(!online)btnStart.setText(currentState!=0?"蓝牙关闭":"蓝牙开启");
                break;
            case "222":
                // Before the details load there is no payload to check permissions against, so 222
                // skips the update.
                if(equipmentDetails==null||equipmentDetails.getDetail()==null||equipmentDetails.getDetail().getInfJsonStr()==null)return;
                if(net==0)btnStart.setText(currentState !=0||auth==1?"蓝牙关闭并取消授权":"蓝牙授权");
                if(net!=0)btnStart.setText(currentState !=0||auth==1?"关闭并取消授权":"授权");
                getOperateStatus("222",equipmentDetails.getDetail().getInfJsonStr().getState(),equipmentDetails.getDetail().getInfJsonStr().getAuth());
                break;
        }
    }

    /**
     * 显示进度条对话框
     */
    public void showProgressBar() {
        if (progressBarDialog ==null){
            progressBarDialog = new AlertDialog.Builder(this,R.style.MyDialog).create();
            progressBarDialog.show();
            Window window = progressBarDialog.getWindow();
            window.setContentView(R.layout.dialog_progress_bar);
            numberbar=  (NumberProgressBar)window.findViewById(R.id.numberbar);//获取对话框组件
            numberbar.setMax(100);
        }else {
            progressBarDialog.show();
        }
        // Restarting from 0 lets a repeated doorbell push replay the bar in the existing dialog.
        numberbar.setProgress(0);
        if(numberbarTimer==null)numberbarTimer = new CountDownTimer(3000, 28) {
            @Override
            public void onTick(long millisUntilFinished) {
                numberbar.incrementProgressBy(1);
            }

            @Override
            public void onFinish() {
                progressBarDialog.dismiss();
            }
        };
        numberbarTimer.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    timeOutCheck();
                    if(isEnabledCmd){
                        bleUtil.breakOff();
                    }else{
                        showLoadding();
                        if(!(zigbeemac.length()>0&&bluetoothmac.length()>0)){
                                showToast("ZigBee和蓝牙mac均不能为空");
                            return;
                        }
                        if(bleUtil==null){
                            bleUtil = BleUtil.getNewInstance(this);
                            bleUtil.setBTUtilListener(this);
                            bleUtil.init();
                        }
                        BluetoothDevice device = bleUtil.getmBtAdapter().getRemoteDevice(bluetoothmac);
                        bleUtil.connectLeDevice(device);
                    }
                }
                break;
            default:
                break;
        }
    }



}
