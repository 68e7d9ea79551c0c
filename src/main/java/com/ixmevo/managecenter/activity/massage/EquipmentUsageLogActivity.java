/*
 * Shows a paged list of device log entries loaded from the server, with a popup filter for log
 * type and a start/end time range. onCreate finds the views, builds the request parameters and the
 * control with its result callback, and sends the first request. Later requests come from
 * pull-to-refresh, load-more and the filter's confirm button, and all of them reuse the same
 * paramMap and url. The shared pages counter sets the page number: the callback clears the list
 * when pages is 1 and advances pages after each successful response. logType and the
 * starttime/endtime entries in paramMap carry the filter state from one opening of the popup to
 * the next.
 */
package com.ixmevo.managecenter.activity.massage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.model.DeviceLog;
import com.ixmevo.managecenter.control.DeviceLogControl;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.DialogUtils;
import com.ixmevo.managecenter.utils.Utils;
import com.ixmevo.managecenter.utils.listview.ListViewOnScrollview;
import com.ixmevo.managecenter.utils.listview.PullToRefreshLayout;
import com.ixmevo.managecenter.utils.listview.ZHAdapter;
import com.ixmevo.managecenter.utils.listview.ZHAdapterCallback;
import com.ixmevo.managecenter.utils.popWindow.CommonPopupWindow;
import com.ixmevo.managecenter.utils.popWindow.PopupController;
import com.ixmevo.managecenter.utils.timePickerView.WheelMain;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class EquipmentUsageLogActivity extends BaseActivity{

    private LinearLayout llActTopView;
    private LinearLayout llActTopRight;
    private TextView tvActTopRight;
    private DialogUtils instance;
    /**
     * Backing list for equipmentAdapter. The success callback clears it or appends to it in place,
     * and notifyDataSetChanged then shows the change.
     */
    private List<DeviceLog.LogsBean> deviceLogs;
    private LinearLayout llEmpty;
    private PullToRefreshLayout pullToRefreshLayout;
    private ZHAdapter equipmentAdapter;
    private ListViewOnScrollview lvUseLog;
    private TextView tvLine;
    /**
     * Chosen once in initData. It is the per-device endpoint when the intent has a "device_id"
     * extra and the all-devices endpoint otherwise.
     */
    private String url;
    private DeviceLogControl deviceLogControl;
    /**
     * Request parameters shared by every request. The keys are page, starttime, endtime and
     * status, plus device_id for a single device. The popup reads starttime and endtime back from
     * here to prefill its fields.
     */
    private HashMap<String, String> paramMap;
    /**
     * Filter value sent as "status". -1 goes with tvAll, and 0, 1 and 2 go with tvNormal, tvAlarm
     * and tvOperate. A tap in the popup changes it at once, but it is sent only on Confirm.
     */
    private int logType = -1;
    /**
     * Next page number to request. It is reset to 1 by refresh and Confirm, and incremented by the
     * success callback.
     */
    private Integer pages = 1;
    /**
     * Rebuilt on every showFilter call, so its views always start from the current logType and
     * paramMap.
     */
    private CommonPopupWindow filterPopupWindow;
    private LinearLayout llUseLog;
    /**
     * These popup views are null until the popup's view callback first runs. initTimePicker and
     * the dismiss callback rely on them being assigned by then.
     */
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView btnReset;
    private TextView btnConfirm;
    private CommonPopupWindow timeSelectpopupWindow;
    private LinearLayout llTimePicker;
    private TextView tvNull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_usage_log);
        // initView must run before clicks, because clicks registers listeners on views that
        // initView looks up. initData creates paramMap and deviceLogControl, which the refresh
        // listeners use when they fire.
        instance = DialogUtils.getInstance();
        initView();
        initData();
        clicks();
    }

    private void clicks() {
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Resetting to page 1 makes the success callback clear the list before it adds the
                // new entries.
                pages = 1;
                paramMap.put("page", String.valueOf(pages));
                deviceLogControl.deviceLogs(paramMap, url);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // pages was already advanced by the last successful response. After the first page
                // loads, pages is 2, so this asks for page 2.
                paramMap.put("page", String.valueOf(pages));
                deviceLogControl.deviceLogs(paramMap, url);
            }
        });

        // Tapping the top-right text opens the filter popup.
        RxView.clicks(tvActTopRight)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showFilter();
                    }
                });


    }

    private void showFilter() {
        // A tap while the popup is showing does nothing. Otherwise a fresh popup is built.
        if (filterPopupWindow != null && filterPopupWindow.isShowing())
            return;
        filterPopupWindow = new CommonPopupWindow.Builder(EquipmentUsageLogActivity.this)
                .setView(R.layout.popup_window_device_filter)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.anim.from_top_in)
                .setViewOnclickListener(new CommonPopupWindow.Builder.PopGetViewCallback() {
                    @Override
                    public void getItemView(View view, int i) {
                        // These are stored in fields rather than locals so that initTimePicker and
                        // the dismiss callback can reach them.
                        tvStartTime = view.findViewById(R.id.tv_start_time);
                        tvEndTime = view.findViewById(R.id.tv_end_time);
                        btnReset = view.findViewById(R.id.btn_reset);
                        btnConfirm = view.findViewById(R.id.btn_confirm);
                        TextView tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
                        tvNull = (TextView) view.findViewById(R.id.tv_null);
                        tvEmpty.setBackgroundColor(getResources().getColor(R.color.alpha1));
                        tvNull.setBackgroundColor(getResources().getColor(R.color.alpha1));
                        llTimePicker = view.findViewById(R.id.ll_time_picker);
                        // Prefills the fields with the last confirmed times from paramMap. Times
                        // that were picked or reset but not confirmed are not kept after the popup
                        // closes.
                        tvStartTime.setText(paramMap.get("starttime"));
                        tvEndTime.setText(paramMap.get("endtime"));
                        TextView tvOperateHint = view.findViewById(R.id.tv_operate_hint);
                        LinearLayout llOperate = view.findViewById(R.id.ll_operate);
                        // The fourth filter option and its hint are shown only when the screen is
                        // for a single device.
                        if (getIntent().getStringExtra("device_id") != null) {
                            tvOperateHint.setVisibility(View.VISIBLE);
                            llOperate.setVisibility(View.VISIBLE);
                        }
                        TextView tvAll = view.findViewById(R.id.tv_all);
                        TextView tvNormal = view.findViewById(R.id.tv_normal);
                        TextView tvAlarm = view.findViewById(R.id.tv_alarm);
                        TextView tvOperate = view.findViewById(R.id.tv_operate);

                        // All four buttons start with whiteD5 text. The switch then gives the
                        // current logType an orange background and white text, and the other
                        // buttons get cyan.
                        tvAll.setTextColor(getResources().getColor(R.color.whiteD5));
                        tvNormal.setTextColor(getResources().getColor(R.color.whiteD5));
                        tvAlarm.setTextColor(getResources().getColor(R.color.whiteD5));
                        tvOperate.setTextColor(getResources().getColor(R.color.whiteD5));
                        switch (logType) {
                            case -1:
                                tvAll.setBackground(getResources().getDrawable(R.drawable.bg_orange_log_0border_5corners));
                                tvNormal.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvAlarm.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvOperate.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvAll.setTextColor(getResources().getColor(R.color.white));
                                break;
                            case 0:
                                tvAll.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvNormal.setBackground(getResources().getDrawable(R.drawable.bg_orange_log_0border_5corners));
                                tvAlarm.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvOperate.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvNormal.setTextColor(getResources().getColor(R.color.white));
                                break;
                            case 1:
                                tvAll.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvNormal.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvAlarm.setBackground(getResources().getDrawable(R.drawable.bg_orange_log_0border_5corners));
                                tvOperate.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvAlarm.setTextColor(getResources().getColor(R.color.white));
                                break;
                            case 2:
                                tvAll.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvNormal.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvAlarm.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvOperate.setBackground(getResources().getDrawable(R.drawable.bg_orange_log_0border_5corners));
                                tvOperate.setTextColor(getResources().getColor(R.color.white));
                                break;
                        }

                        // Each option tap only updates logType and the highlight. No request is
                        // sent until Confirm.
                        tvAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                logType = -1;
                                tvAll.setBackground(getResources().getDrawable(R.drawable.bg_orange_log_0border_5corners));
                                tvNormal.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvAlarm.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvOperate.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvAll.setTextColor(getResources().getColor(R.color.white));
                                tvNormal.setTextColor(getResources().getColor(R.color.whiteD5));
                                tvAlarm.setTextColor(getResources().getColor(R.color.whiteD5));
                                tvOperate.setTextColor(getResources().getColor(R.color.whiteD5));
                            }
                        });

                        tvNormal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                logType = 0;
                                tvAll.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvNormal.setBackground(getResources().getDrawable(R.drawable.bg_orange_log_0border_5corners));
                                tvAlarm.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvOperate.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvAll.setTextColor(getResources().getColor(R.color.whiteD5));
                                tvNormal.setTextColor(getResources().getColor(R.color.white));
                                tvAlarm.setTextColor(getResources().getColor(R.color.whiteD5));
                                tvOperate.setTextColor(getResources().getColor(R.color.whiteD5));
                            }
                        });

                        tvAlarm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                logType = 1;
                                tvAll.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvNormal.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvAlarm.setBackground(getResources().getDrawable(R.drawable.bg_orange_log_0border_5corners));
                                tvOperate.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvAll.setTextColor(getResources().getColor(R.color.whiteD5));
                                tvNormal.setTextColor(getResources().getColor(R.color.whiteD5));
                                tvAlarm.setTextColor(getResources().getColor(R.color.white));
                                tvOperate.setTextColor(getResources().getColor(R.color.whiteD5));
                            }
                        });

                        tvOperate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                logType = 2;
                                tvAll.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvNormal.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvAlarm.setBackground(getResources().getDrawable(R.drawable.bg_cyan_log_0border_5corners));
                                tvOperate.setBackground(getResources().getDrawable(R.drawable.bg_orange_log_0border_5corners));
                                tvAll.setTextColor(getResources().getColor(R.color.whiteD5));
                                tvNormal.setTextColor(getResources().getColor(R.color.whiteD5));
                                tvAlarm.setTextColor(getResources().getColor(R.color.whiteD5));
                                tvOperate.setTextColor(getResources().getColor(R.color.white));
                            }
                        });

                        btnReset.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clears only the displayed times. paramMap keeps its values until
                                // Confirm, which then sends empty start and end times.
                                tvStartTime.setText("");
                                tvEndTime.setText("");
                            }
                        });

                        tvNull.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // tvNull is shown together with the picker, and tapping it hides
                                // both. When the picker is already hidden, the tap does nothing.
                                if (llTimePicker.getVisibility() == View.VISIBLE) {
                                    llTimePicker.setVisibility(View.GONE);
                                    tvNull.setVisibility(View.GONE);
                                }
                            }
                        });

                        tvEmpty.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The first tap closes an open picker. A tap with the picker
                                // closed dismisses the whole popup.
                                if (llTimePicker.getVisibility() == View.VISIBLE) {
                                    llTimePicker.setVisibility(View.GONE);
                                    tvNull.setVisibility(View.GONE);
                                } else
                                    filterPopupWindow.disMiss();
                            }
                        });

                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Setting page 1 makes the callback replace the list. The
                                // displayed times and logType are copied into paramMap, so they
                                // also stay the filter for later refresh and load-more requests.
                                showLoadding();
                                pages = 1;
                                paramMap.put("page", String.valueOf(pages));
                                paramMap.put("starttime", tvStartTime.getText().toString());
                                paramMap.put("endtime", tvEndTime.getText().toString());
                                paramMap.put("status", String.valueOf(logType));
                                deviceLogControl.deviceLogs(paramMap, url);
                                filterPopupWindow.disMiss();
                            }
                        });

                        // The picker is looked up in the popup's root view, not in the clicked text view
                        tvStartTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                llTimePicker.setVisibility(View.VISIBLE);
                                tvNull.setVisibility(View.VISIBLE);
                                // Passes the stored starttime from paramMap, not the text on
                                // screen. The wheel therefore opens at the last confirmed time, or
                                // at the current time when none is stored.
                                initTimePicker(view, true, paramMap.get("starttime"));
                            }
                        });

                        tvEndTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                llTimePicker.setVisibility(View.VISIBLE);
                                tvNull.setVisibility(View.VISIBLE);
                                // Same as the start field, but for the end time, with start set to
                                // false.
                                initTimePicker(view, false, paramMap.get("endtime"));
                            }
                        });
                    }
                })
                .setBackGroundLevel(0.3f)
                .setDismissBackGroundLevel(1f)
                .setOutsideTouchable(true)
                .create();
        // A dismiss closes only the picker while the picker is open. Otherwise it calls disMiss on
        // the popup.
        filterPopupWindow.disMissCallBack(new CommonPopupWindow.DismissCallBack() {
            @Override
            public void call(PopupController controller, float realAlpha) {
                if (llTimePicker.getVisibility() == View.VISIBLE) {
                    llTimePicker.setVisibility(View.GONE);
                    tvNull.setVisibility(View.GONE);
                } else
                    filterPopupWindow.disMiss();
            }
        });
        // The popup is anchored to the list container at the top. The builder dims the background
        // to 0.3 while it shows and restores it to 1 on dismiss.
        filterPopupWindow.showAtLocation(llUseLog, Gravity.TOP, 0, 0);
    }

    /**
     * Each call builds a new WheelMain in the popup's picker area and sets new listeners on tv_ok
     * and tv_cancel, so only the latest start flag applies. time must be empty or in "yyyy-MM-dd
     * HH:mm" form.
     */
    private void initTimePicker(View view, Boolean start, String time) {
        LinearLayout timePickerView = (LinearLayout) view.findViewById(R.id.timepickerview);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        final WheelMain wheelMain = new WheelMain(timePickerView, true);
        Calendar calendar = Calendar.getInstance();
        // An empty time opens the wheel at the current date, hour and minute. Calendar.MONTH is
        // already zero-based here.
        if (time.equals("")) {
            int curHour = calendar.get(Calendar.HOUR_OF_DAY);
            int curMinute = calendar.get(Calendar.MINUTE);
            wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), curHour, curMinute, 0);
        } else
            wheelMain.initDateTimePicker(Integer.parseInt(time.split("-")[0]), Integer.parseInt(time.split("-")[1]) - 1, Integer.parseInt(time.split(" ")[0].split("-")[2]), Integer.parseInt(time.split(" ")[1].split(":")[0]), Integer.parseInt(time.split(" ")[1].split(":")[1]), 0);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker closes before validation, so a rejected choice still closes it.
                llTimePicker.setVisibility(View.GONE);
                tvNull.setVisibility(View.GONE);
                // Parses the wheel's text and formats it again, which gives a value in "yyyy-MM-dd
                // HH:mm" form for comparison and display.
                String pickedTime = Utils.convertTimeToString(Utils.converStringToTime(wheelMain.getTime(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
                if (start) {
                    // A start time later than the end already shown is rejected with a toast, and
                    // the start text is left unchanged. An equal time is allowed, and so is any
                    // time when no end is set.
                    if (tvEndTime.getText().length() > 0 && Utils.converStringToTime(tvEndTime.getText().toString(), "yyyy-MM-dd HH:mm") < Utils.converStringToTime(pickedTime, "yyyy-MM-dd HH:mm"))
                        showToast("开始时间不能大于结束时间");
                    else
                        tvStartTime.setText(pickedTime);
                } else {
                    // Mirror of the start check: an end earlier than the shown start is rejected,
                    // and an equal time is accepted.
                    if (tvStartTime.getText().length() > 0 && Utils.converStringToTime(tvStartTime.getText().toString(), "yyyy-MM-dd HH:mm") > Utils.converStringToTime(pickedTime, "yyyy-MM-dd HH:mm"))
                        showToast("结束时间不能小于开始时间");
                    else
                        tvEndTime.setText(pickedTime);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only hides the picker and leaves both time fields unchanged.
                llTimePicker.setVisibility(View.GONE);
                tvNull.setVisibility(View.GONE);
            }
        });
    }

    private void initData() {
        // One callback serves every request: the first load, refresh, load-more and Confirm.
        deviceLogControl = new DeviceLogControl(new BaseDataCallBack() {
            @Override
            public void initData() {
                // Clears the loading dialog shown by initData or Confirm. It is also called after
                // refresh and load-more, which do not show one.
                dissmissLoadding();
                // pages is 1 after the first load, a refresh or a Confirm, so those replace the
                // list. A load-more appends to it.
                if (pages == 1)
                    deviceLogs.clear();
                deviceLogs.addAll(deviceLogControl.getDeviceLogs());
                equipmentAdapter.notifyDataSetChanged();
                // The empty view and the list are toggled by the total number of entries shown,
                // not by the size of this page.
                llEmpty.setVisibility(deviceLogs.size() == 0 ? View.VISIBLE : View.GONE);
                lvUseLog.setVisibility(deviceLogs.size() == 0 ? View.GONE : View.VISIBLE);
                // Both finish calls are made because the callback cannot tell whether a refresh or
                // a load-more started this request.
                pullToRefreshLayout.loadmoreFinish(pullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.refreshFinish(pullToRefreshLayout.SUCCEED);
                // Load-more stays enabled only when this response held at least 10 entries. A
                // response of 7 is treated as the last page and disables it.
                pullToRefreshLayout.CanLoadmore = deviceLogControl.getDeviceLogs().size() >= 10 ? true : false;
                // Incremented only on success, including after a refresh. Page 1 leaves pages at 2
                // for the next load-more.
                pages++;
            }

            @Override
            public void initFailed(Object msg) {
                // pages is not changed on failure, so the next load-more or refresh asks for the
                // same page again.
                dissmissLoadding();
                pullToRefreshLayout.loadmoreFinish(pullToRefreshLayout.FAIL);
                pullToRefreshLayout.refreshFinish(pullToRefreshLayout.FAIL);
                showToast(msg.toString());
            }
        });
        paramMap = new HashMap<>();

        // A "device_id" extra limits the logs to that device and selects the per-device endpoint.
        // The same extra also decides the time format in rows and whether the fourth filter option
        // shows.
        if (getIntent().getStringExtra("device_id") != null) {
            paramMap.put("device_id", getIntent().getStringExtra("device_id"));
            url = new Net().DEVICE_LOG_LISTS;
        } else
            url = new Net().DEVICE_LOG_LISTS_ALL;
        // Seeded with empty strings so that the popup prefill and initTimePicker always get a
        // non-null value. An empty value makes the picker open at the current time.
        paramMap.put("starttime", "");
        paramMap.put("endtime", "");
        // The first request uses logType -1, which matches tvAll being highlighted the first time
        // the popup opens.
        paramMap.put("status", String.valueOf(logType));
        paramMap.put("page", String.valueOf(pages));
        // The loading dialog is closed by either callback method.
        showLoadding();
        deviceLogControl.deviceLogs(paramMap, url);
    }


    private void initView() {
        TextView acTopCenter = findViewById(R.id.tv_act_top_center);
        llActTopView = findViewById(R.id.ll_act_top_view);
        llUseLog = findViewById(R.id.ll_use_log);
        acTopCenter.setText("设备使用日志");
        tvActTopRight = findViewById(R.id.tv_act_top_right);
        llActTopRight = findViewById(R.id.ll_act_top_right);
        tvLine = findViewById(R.id.tv_line);
        // The divider under the title bar is shown for this screen.
        tvLine.setVisibility(View.VISIBLE);
        tvActTopRight.setText("筛选");
        llEmpty = findViewById(R.id.ll_empty);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        lvUseLog = (ListViewOnScrollview) findViewById(R.id.lv_use_log);
        // Load-more stays off until a response returns at least 10 entries.
        pullToRefreshLayout.CanLoadmore = false;
        deviceLogs = new ArrayList<>();
        // Renders each row of item_use_log from deviceLogs at the same position.
        equipmentAdapter = new ZHAdapter(deviceLogs, R.layout.item_use_log, this, new ZHAdapterCallback() {
            @Override
            public void getItemView(int i, View view) {
                TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
                ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
                TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
                TextView tvRealName = (TextView) view.findViewById(R.id.tv_real_name);
                DeviceLog.LogsBean deviceLog = deviceLogs.get(i);
                // Per-device logs show getTime as given. All-devices logs format getCreatetime as
                // "yyyy-MM-dd HH:mm:ss".
                if (getIntent().getStringExtra("device_id") != null)
                    tvTime.setText(deviceLog.getTime());
                else
                    tvTime.setText(Utils.convertTimeToString(deviceLog.getCreatetime(), "yyyy-MM-dd HH:mm:ss"));
                // A positive user id gets the user's avatar, cropped to a circle, and the
                // nickname. Otherwise the row gets the device thumbnail, falling back to icon_date
                // on error, and a fixed system label as the name.
                if (deviceLog.getUser_id() > 0) {
                    Glide
                            .with(EquipmentUsageLogActivity.this)
                            .load(Net.IMG_HOST + deviceLog.getUser_avatar())
                            .asBitmap()
                            .centerCrop()
                            .into(new BitmapImageViewTarget(ivPhoto) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    // Wrapping the loaded bitmap in a circular
                                    // RoundedBitmapDrawable is what gives the avatar its round
                                    // shape.
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    ivPhoto.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                    tvName.setText(deviceLog.getUser_nickname());
                } else {
                    Glide.with(EquipmentUsageLogActivity.this).load(Net.IMG_HOST + deviceLog.getDevice_thumbimage()).error(R.drawable.icon_date).into(ivPhoto);
                    tvName.setText("系统日志");
                }
                tvDesc.setText(deviceLog.getContent());
                // The room line is a fixed prefix followed by getOrgan_name.
                tvAddress.setText("设备所属房间：" + deviceLog.getOrgan_name());
                // The real-name field is set to empty on every row bind.
                tvRealName.setText("");
            }
        });
        lvUseLog.setAdapter(equipmentAdapter);
    }

}
