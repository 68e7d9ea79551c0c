/*
 * Shows a month calendar for one device together with the booking time slots of the selected day,
 * and opens the booking screen for a tapped slot. onCreate builds the views first, then registers
 * a callback with EquipmentOrderControl and requests the slots for the date shown in tvTime. Each
 * successful response goes through setData, which refills the slot list and marks every day that
 * has data on the calendar. tvTime is both the visible date and the source of the "date" request
 * parameter, so every reload first rewrites tvTime and then copies its text into the shared
 * paramMap.
 */
package com.ixmevo.managecenter.activity.equipment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.model.EquipmentOrder;
import com.ixmevo.managecenter.control.EquipmentOrderControl;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.DialogUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EquipmentBookingTimeActivity extends BaseActivity  implements CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener,CalendarView.OnMonthChangeListener {

    private CalendarView mCalendarView;

    private LinearLayout llBefore;
    private LinearLayout llNext;
    private TextView tvTime;
    private DialogUtils instance;
    private RecyclerView recyclerView;
    private EquipmentOrderControl equipmentOrderViewModel;
    /**
     * Request parameters shared by every reload; created in initData, after which only the "date"
     * entry is overwritten.
     */
    private HashMap<String, String> paramMap;
    /**
     * The same list instance is handed to the adapter in initView, so it must be refilled in place
     * rather than replaced.
     */
    private List<EquipmentOrder.DatasBean> equipmentOrderDatas;
    private BookTimeAdapter bookingTimeRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_booking_time);
        instance = DialogUtils.getInstance();
        // initView must run before initData, because initData reads tvTime and the success
        // callback writes into the adapter's list.
        initView();
        initData();
        clicks();
    }

    /**
     * Runs only from the success callback, after equipmentOrderViewModel holds a fresh response.
     * It replaces the slot list and sets a new calendar mark map built from scratch, so marks from
     * an earlier month or day are dropped.
     */
    private void setData(){
        EquipmentOrder order = equipmentOrderViewModel.getEquipmentOrder();
        equipmentOrderDatas.clear();
        equipmentOrderDatas.addAll(order.getDatas());
        bookingTimeRecyclerViewAdapter.notifyDataSetChanged();
        Map<String, Calendar> map = new HashMap<>();
        for (EquipmentOrder.MonthDatasBean bean:order.getMonth_datas()){
            // 如果单独标记颜色
            if (bean.isHasdata()){
                Calendar  calendar = getSchemeCalendar(bean);
                // Keys come from the calendar's toString, so two entries for the same day collapse
                // into one mark.
                map.put(calendar.toString(),calendar);
            }
        }
        mCalendarView.setSchemeDate(map);
    }

    private void initData() {
        equipmentOrderViewModel = new EquipmentOrderControl(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                // 更新 adapter 显示
                setData();
            }
            @Override
            public void initFailed(Object object) {
                dissmissLoadding();
            }
        });

        // 加载数据
        showLoadding();
        paramMap = new HashMap<>();
        // A missing "device_id" extra falls back to 0, and the id is sent as a string.
        paramMap.put("device_id",String.valueOf(getIntent().getIntExtra("device_id",0)));
        paramMap.put("date",tvTime.getText().toString());
        equipmentOrderViewModel.getDeviceOrderListDay(paramMap);
    }

    @SuppressLint("CheckResult")
    private void clicks() {
        // 上一个月
        RxView.clicks(llBefore).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                mCalendarView.scrollToPre(false);
            }
        });

        // 下一个月
        RxView.clicks(llNext).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                mCalendarView.scrollToNext(false);
            }
        });
    }

    /**
     * Integer.parseInt throws NumberFormatException if the year, month or day string is null or
     * not numeric, which would abort setData.
     */
    private Calendar getSchemeCalendar(EquipmentOrder.MonthDatasBean monthDatasBean) {
        Calendar calendar = new Calendar();
        calendar.setYear(Integer.parseInt(monthDatasBean.getYear()));
        calendar.setMonth(Integer.parseInt(monthDatasBean.getMonth()));
        calendar.setDay(Integer.parseInt(monthDatasBean.getDay()));

        return calendar;
    }

    private void initView() {
        TextView tvCenter = (TextView) findViewById(R.id.tv_act_top_center);
        tvCenter.setText("设备预约情况");

        CalendarLayout mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setFixMode();

        llBefore = (LinearLayout) findViewById(R.id.ll_before);
        llNext = (LinearLayout) findViewById(R.id.ll_next);
        tvTime = (TextView) findViewById(R.id.tv_time);
        // Sets today's date as year-month-day without zero padding, so month 3 is written as "3".
        // initData then sends this text as the first request's date.
        tvTime.setText(mCalendarView.getCurYear()+"-"+mCalendarView.getCurMonth()+"-"+mCalendarView.getCurDay());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        equipmentOrderDatas = new ArrayList<>();
        bookingTimeRecyclerViewAdapter = new BookTimeAdapter(this, equipmentOrderDatas, new BookTimeAdapter.callBack() {
            @Override
            public void onCallBack(View v, int position) {
                // 跳到预约设备界面
                Intent intent = new Intent(EquipmentBookingTimeActivity.this, EquipmentBookingActivity.class);
                intent.putExtra("device_id",getIntent().getIntExtra("device_id",0));
                intent.putExtra("name",getIntent().getStringExtra("name"));

                // Passes the date currently shown in tvTime, not a value taken from the slot.
                intent.putExtra("time",tvTime.getText().toString());
                // Start is the slot start plus 300 unless that passes the slot end. For example,
                // start 1000 and end 2000 give 1300, while start 1000 and end 1200 keep 1000.
                intent.putExtra("startTime",
                        equipmentOrderDatas.get(position).getStarttime()+300>equipmentOrderDatas.get(position).getEndtime()?
                        equipmentOrderDatas.get(position).getStarttime():equipmentOrderDatas.get(position).getStarttime()+300);
                // End is the slot start plus 3600, capped at the slot end. For example, start 1000
                // and end 2000 give 2000, while start 1000 and end 9000 give 4600.
                intent.putExtra("endTime",
                        equipmentOrderDatas.get(position).getStarttime()+3600>equipmentOrderDatas.get(position).getEndtime()?
                                equipmentOrderDatas.get(position).getEndtime():equipmentOrderDatas.get(position).getStarttime()+3600);
                intent.putExtra("address",getIntent().getStringExtra("address"));

                startActivity(intent);

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(bookingTimeRecyclerViewAdapter);
        bookingTimeRecyclerViewAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Rewrites the shown date and then reloads that day through the same paramMap. The loading
        // dialog is dismissed in the callback whether the request succeeds or fails.
        tvTime.setText(calendar.getYear()+"-"+calendar.getMonth()+"-"+calendar.getDay());
        // 重新加载数据
        showLoadding();
        paramMap.put("date",tvTime.getText().toString());
        equipmentOrderViewModel.getDeviceOrderListDay(paramMap);
    }

    @Override
    public void onYearChange(int year) {
        // Sends only the year followed by a dash as the date.
        tvTime.setText(year+"-");
        // 重新加载数据
        showLoadding();
        paramMap.put("date",tvTime.getText().toString());
        equipmentOrderViewModel.getDeviceOrderListDay(paramMap);
    }

    @Override
    public void onMonthChange(int year, int month) {
        // Sends the date as year-month followed by a trailing dash, with no day.
        tvTime.setText(year+"-"+month+"-");
        // 重新加载数据
        showLoadding();
        paramMap.put("date",tvTime.getText().toString());
        equipmentOrderViewModel.getDeviceOrderListDay(paramMap);
    }
}
