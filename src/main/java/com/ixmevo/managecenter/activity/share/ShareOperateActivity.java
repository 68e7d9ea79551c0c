/*
 * Lets the user create or edit a share for a device by entering a user, a number, a password and a
 * start and end time, then sends it to the server. onCreate reads id and device_id from the
 * intent, then initView binds and, in edit mode, prefills the views, initData builds the view
 * model and its result callback, and clicks attaches every listener. The end time is set either
 * with a bottom popup wheel picker or with a grid of quick picks that mostly count from initTime,
 * the shared anchor string. On confirm, check validates the form, the times are sent as epoch
 * seconds, and addShare or editShare runs depending on whether id is null.
 */
package com.ixmevo.managecenter.activity.share;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.share.model.TimeSelect;
import com.ixmevo.managecenter.control.EquipmentViewModel;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.Utils;
import com.ixmevo.managecenter.utils.gridview.GridViewOnScrollview;
import com.ixmevo.managecenter.utils.listview.ZHAdapter;
import com.ixmevo.managecenter.utils.listview.ZHAdapterCallback;
import com.ixmevo.managecenter.utils.popWindow.CommonPopupWindow;
import com.ixmevo.managecenter.utils.timePickerView.WheelMain;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ShareOperateActivity extends BaseActivity {

    private EditText etUser;//使用人
    private EditText etNumber;//手机号
    private TextView tvStartTime;//开始时间
    private TextView tvEndTime;//结束时间
    private TextView etPassword;//密码
    private GridViewOnScrollview gridview;//时间选项
    private LinearLayout llStartTime;
    private RelativeLayout rlEndTime;

    /**
     * Tracks whether the password is shown in plain text; starting false means the first tap on
     * the eye icon reveals it.
     */
    private Boolean pwdIsVisible = false;
    private TextView tvComfirm;
    private EquipmentViewModel equipmentViewModel;
    /**
     * Reused on every confirm tap: keys are overwritten rather than cleared, so a retry after a
     * failed request sends the same key set.
     */
    private HashMap<String, Object> paramMap;
    /**
     * Null means create mode and non-null means edit mode; this choice drives the title, the
     * prefill and which request is sent.
     */
    private String id;
    private String device_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_operate);
        id = getIntent().getStringExtra("id");
        device_id = getIntent().getStringExtra("device_id");
        // Views are bound before clicks attaches listeners, because those listeners read the view
        // fields.
        initView();
        initData();
        clicks();
    }

    private void initData() {
        equipmentViewModel = new EquipmentViewModel(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                // On success the original intent is handed back with result code 101 before the
                // screen closes, so the caller can react to the change.
                setResult(101, getIntent());
                finish();
            }

            @Override
            public void initFailed(Object text) {
                dissmissLoadding();
                // On failure the loading indicator is hidden and the message is shown as a toast;
                // the screen stays open so the user can retry.
                showToast(text.toString());

            }
        });
        paramMap = new HashMap<String, Object>();

    }

    /**
     * Quick-pick options for the end time; each status from 0 to 7 matches a case in the grid
     * click switch in clicks.
     */
    private ArrayList<TimeSelect> times;

    private void initView() {
        TextView tvTop = (TextView) findViewById(R.id.tv_act_top_center);
        tvTop.setText(id == null ? "新建分享" : "编辑分享");
        etUser = (EditText) findViewById(R.id.et_user);
        etNumber = (EditText) findViewById(R.id.et_number);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        etPassword = (TextView) findViewById(R.id.et_password);
        gridview = (GridViewOnScrollview) findViewById(R.id.gridview);
        llStartTime = (LinearLayout) findViewById(R.id.ll_start_time);
        rlEndTime = (RelativeLayout) findViewById(R.id.rl_end_time);
        tvComfirm = (TextView) findViewById(R.id.tv_comfirm);
        if (id != null) {
            etUser.setText(getIntent().getStringExtra("name"));
            etNumber.setText(getIntent().getStringExtra("coder"));
            etPassword.setText(getIntent().getStringExtra("password"));
            tvStartTime.setText(getIntent().getStringExtra("starttime"));
            tvEndTime.setText(getIntent().getStringExtra("endtime"));
            // Seeds the anchor with the prefilled end time, so quick picks in edit mode count from
            // the stored end.
            initTime = tvEndTime.getText().toString();
        }


        times = new ArrayList<>();
        times.add(new TimeSelect(0, "+1H", true));
        times.add(new TimeSelect(1, "到中午", true));
        times.add(new TimeSelect(2, "到晚上", true));
        times.add(new TimeSelect(3, "1天", true));
        times.add(new TimeSelect(4, "3天", true));
        times.add(new TimeSelect(5, "一星期", true));
        times.add(new TimeSelect(6, "一个月", true));
        times.add(new TimeSelect(7, "六个月", true));
        ZHAdapter adapter = new ZHAdapter(times, R.layout.item_share_time, this,
                new ZHAdapterCallback() {
                    @Override
                    public void getItemView(int pos, View view) {
                        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                        tvName.setText(times.get(pos).getName());

                    }
                });

        gridview.setAdapter(adapter);


    }


    private void clicks() {
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // With neither time set there is nothing to offset from. With only a start time
                // set, the start is copied into the end field and the anchor, so later offsets
                // begin at the start time.
                if (("").equals(tvEndTime.getText().toString()) && ("").equals(tvStartTime.getText().toString())) {
                    showToast("请选择到期时间");
                    return;
                } else if (("").equals(tvEndTime.getText().toString()) && (!("").equals(tvStartTime.getText().toString()))) {
                    tvEndTime.setText(tvStartTime.getText().toString());
                    initTime = tvEndTime.getText().toString();
                }
                TimeSelect timeSelect = times.get(position);
                // The anchor is parsed once here. Most options count from it, so pressing "1天"
                // twice still lands one day after the anchor.
                Long initMillis = Utils.converStringToTime(initTime, "yyyy-MM-dd HH:mm");
                switch (timeSelect.getStatus()) {
                    case 0:
                        // Unlike the other options, +1H reads the currently displayed end time, so
                        // taps add up: an end of 10:30 becomes 11:30 and then 12:30.
                        Long oneHourLater = Utils.converStringToTime(tvEndTime.getText().toString(), "yyyy-MM-dd HH:mm") + 1 * 60 * 60 * 1000;
                        tvEndTime.setText(Utils.convertTimeToString(oneHourLater, "yyyy-MM-dd HH:mm"));
                        break;
                    case 1:
                        // Formatting with the date-only pattern and parsing it back truncates the
                        // anchor to local midnight; adding 43,200,000 ms then gives 12:00 that
                        // day, even if the anchor is already past noon.
                        Long noon = Utils.converStringToTime(Utils.convertTimeToString(initMillis, "yyyy-MM-dd"), "yyyy-MM-dd") + 12 * 60 * 60 * 1000;
                        tvEndTime.setText(Utils.convertTimeToString(noon, "yyyy-MM-dd HH:mm"));
                        break;
                    case 2:
                        // Midnight plus 86,400,000 ms minus 1,000 ms is 23:59:59 the same day,
                        // shown as 23:59 because the pattern drops seconds.
                        Long night = Utils.converStringToTime(Utils.convertTimeToString(initMillis, "yyyy-MM-dd"), "yyyy-MM-dd") + 24 * 60 * 60 * 1000 - 1000;
                        tvEndTime.setText(Utils.convertTimeToString(night, "yyyy-MM-dd HH:mm"));
                        break;
                    case 3:
                        // The products are int arithmetic; the largest, 7 days = 604,800,000,
                        // still fits in an int before it is added to the Long.
                        Long oneDayLater = initMillis + 1 * 24 * 60 * 60 * 1000;
                        tvEndTime.setText(Utils.convertTimeToString(oneDayLater, "yyyy-MM-dd HH:mm"));
                        break;
                    case 4:
                        Long threeDaysLater = initMillis + 3 * 24 * 60 * 60 * 1000;
                        tvEndTime.setText(Utils.convertTimeToString(threeDaysLater, "yyyy-MM-dd HH:mm"));
                        break;
                    case 5:
                        Long oneWeekLater = initMillis + 7 * 24 * 60 * 60 * 1000;
                        tvEndTime.setText(Utils.convertTimeToString(oneWeekLater, "yyyy-MM-dd HH:mm"));
                        break;
                    case 6:
                        // The month options pass the anchor string and a month count to
                        // Utils.subMonth and show its returned string as the end time.
                        tvEndTime.setText(Utils.subMonth(initTime, 1));
                        break;
                    case 7:
                        tvEndTime.setText(Utils.subMonth(initTime, 6));
                        break;
                }

            }
        });
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 有图片则执行事件
                // 判断TextView是否存在指定位置的图片

                // 得到这个drawableRight
                Drawable drawableRight = etPassword.getCompoundDrawables()[2];
                // 如果这个drawableRight为空，则直接返回false，走系统默认操作流程
                if (drawableRight == null) {
                    return false;
                }
                // 只处理抬起事件
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // 判断抬起位置是否在右侧图片范围内
                if (event.getX() > etPassword.getWidth() - etPassword.getPaddingRight() - drawableRight.getIntrinsicWidth()) {
                    Drawable drawable;
                    if (pwdIsVisible) {
                        // Each hit swaps both the transformation and the icon, so the icon always
                        // matches the current visibility state.
                        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        drawable = getResources().getDrawable(R.drawable.icon_pas_invisible);
                        pwdIsVisible = false;
                    } else {
                        etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        drawable = getResources().getDrawable(R.drawable.icon_pas_visible);
                        pwdIsVisible = true;
                    }
                    // setCompoundDrawables draws with the drawable's own bounds, which are set
                    // here to its minimum size; without bounds the icon would not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    etPassword.setCompoundDrawables(null, null, drawable, null);

                }
                // Returning false in every path lets the view still handle the touch normally.
                return false;
            }
        });
        RxView.clicks(llStartTime).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The flag must be set before the picker opens, because the OK handler reads it to
                // decide which field receives the chosen time.
                isStartTime = true;
                showTimeSelect(tvStartTime.getText().toString(), "生效时间");
            }
        });
        RxView.clicks(rlEndTime).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                isStartTime = false;
                showTimeSelect(tvEndTime.getText().toString(), "到期时间");
            }
        });
        RxView.clicks(tvComfirm).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

                if (!check()) {
                    return;
                }

                showLoadding();
                paramMap.put("name", etUser.getText().toString());
                paramMap.put("coder", etNumber.getText().toString());
                paramMap.put("password", etPassword.getText().toString());
                // Both times are parsed from the displayed text and sent as whole epoch seconds,
                // by integer division of milliseconds by 1000.
                paramMap.put("starttime", String.valueOf(Utils.converStringToTime(tvStartTime.getText().toString(), "yyyy-MM-dd HH:mm") / 1000));
                paramMap.put("endtime", String.valueOf(Utils.converStringToTime(tvEndTime.getText().toString(), "yyyy-MM-dd HH:mm") / 1000));
                paramMap.put("auth", "a100");

                // Create mode sends device_id; edit mode sends the share id instead.
                if (id == null) {
                    paramMap.put("device_id", device_id);
                    equipmentViewModel.addShare(paramMap);
                } else {
                    paramMap.put("id", id);
                    equipmentViewModel.editShare(paramMap);
                }

            }
        });

    }

    private String initTime = "";

    /**
     * Checks fields in order and stops at the first failure with its own toast. An end time
     * earlier than the start is rejected; an equal time passes.
     */
    private Boolean check() {
        if (etUser.getText().toString().equals("")) {
            showToast("请输入使用人");
            return false;
        }
        if (etNumber.getText().toString().equals("")) {
            showToast("请输入手机号/学号/工号");
            return false;
        }
        if (tvStartTime.getText().toString().equals("")) {
            showToast("请选择生效时间");
            return false;
        }
        if (tvEndTime.getText().toString().equals("")) {
            showToast("请选择到期时间");
            return false;
        }
        if (Utils.converStringToTime(tvStartTime.getText().toString(), "yyyy-MM-dd HH:mm") > Utils.converStringToTime(tvEndTime.getText().toString(), "yyyy-MM-dd HH:mm")) {
            showToast("您选择的到期时间小于生效时间");
            return false;
        }
        if (etPassword.getText().toString().equals("")) {
            showToast("请输入密码");
            return false;
        } else {

            return true;
        }

    }

    private CommonPopupWindow popupWindow;
    private boolean isStartTime = true;//选择框来自开始时间还是结束时间

    /**
     * 展示时间选择器
     *
     * @param strTime
     * @param hint
     */
    private void showTimeSelect(String strTime, final String hint) {
        // Prevents stacking a second popup while one is already showing.
        if (popupWindow != null && popupWindow.isShowing()) return;
        popupWindow = new CommonPopupWindow.Builder(ShareOperateActivity.this)
                .setView(R.layout.popup_down_fill_time_picker)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.anim.push_bottom_in)
                .setViewOnclickListener(new CommonPopupWindow.Builder.PopGetViewCallback() {
                    @Override
                    public void getItemView(View v, int layoutResId) {
                        TextView tvHint = (TextView) v.findViewById(R.id.tv_hint);
                        tvHint.setText(hint);
                        // The picker is built inside the view callback, so it works on the
                        // inflated popup layout and gets the text that was current when the popup
                        // was opened.
                        initTimePicker(v, strTime);
                    }
                })
                .setBackGroundLevel(0.5f)//取值范围0.0f-1.0f 值越小色越暗
                .setDismissBackGroundLevel(1f)
                .setOutsideTouchable(true)
                .create();
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.BOTTOM, 0, 0);

    }

    private LinearLayout timepickerview;
    private WheelMain wheelMain;

    /**
     * Builds the wheel picker in the popup and sets its start value from strTime or, if that is
     * empty, from the current time.
     */
    private void initTimePicker(View view, String strTime) {
        timepickerview = (LinearLayout) view.findViewById(R.id.timepickerview);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        wheelMain = new WheelMain(timepickerview, true);
        Calendar calendar = Calendar.getInstance();
        // An empty field starts the wheels at the current local date, hour and minute, with
        // seconds fixed at 0.
        if (strTime.equals("")) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        } else {
            // Expects text in "yyyy-MM-dd HH:mm" form: the date comes from splitting on "-", the
            // hour and minute from the part after the space. The month is reduced by 1 because
            // Calendar months start at 0, so "03" becomes 2.
            wheelMain.initDateTimePicker(Integer.parseInt(strTime.split("-")[0]), Integer.parseInt(strTime.split("-")[1]) - 1,
                    Integer.parseInt(strTime.split(" ")[0].split("-")[2]), Integer.parseInt(strTime.split(" ")[1].split(":")[0]),
                    Integer.parseInt(strTime.split(" ")[1].split(":")[1]), 0);
        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                String time = wheelMain.getTime();
                // A round trip through the pattern puts the wheel output into the same "yyyy-MM-dd
                // HH:mm" form as the other time fields.
                time = Utils.convertTimeToString(Utils.converStringToTime(time, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
                if (isStartTime) {
                    tvStartTime.setText(time);

                } else {
                    tvEndTime.setText(time);
                    // Only end-time picks move the anchor; choosing a start time leaves initTime
                    // unchanged.
                    initTime = tvEndTime.getText().toString();
                }

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

}
