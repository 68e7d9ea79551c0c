/*
 * Shows a booking calendar above a paged list of devices with their booked time ranges for one
 * date. A calendar selection, a year or month change, or a keyboard search each set the page back
 * to 1, clear equipmentOrderDatas and call getList. getList sends the search text, the date text
 * held in tvTime and the page number. EquipmentOrderControl reports back through one
 * BaseDataCallBack. Its no-argument initData marks the days that have bookings on the calendar,
 * and initData(String) merges the fetched rows into the list and hands them to OrderTimeAdapter.
 * onCreate must run initView before initData, because the requests read tvTime and etSearch and
 * the callbacks use the adapter.
 */
package com.ixmevo.managecenter.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ixmevo.managecenter.activity.equipment.model.OrderCenter;
import com.ixmevo.managecenter.control.EquipmentOrderControl;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.Utils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderCenterActivity extends BaseActivity implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener {
    /**
     * The adapter keeps its own copy of the rows, so it only sees changes passed through
     * setItemList.
     */
    private OrderTimeAdapter bookingTimeRecyclerViewAdapter;
    private LinearLayout llTopLeft, llBefore, llNext;
    private EditText etSearch;
    private TextView tvTopRight, tvTopCenter, tvTime;
    private ImageView ivTopRight;
    private LinearLayout llActTopView;
    private RecyclerView recyclerView;
    private EquipmentOrderControl equipmentOrderViewModel;
    private CalendarView mCalendarView;
    /**
     * Rows collected across pages for the current query. Clearing this list does not empty the
     * adapter's copy; the visible rows change only when a response arrives.
     */
    private List<OrderCenter.ListBean> equipmentOrderDatas;
    /**
     * Milliseconds parsed from tvTime and handed to the adapter, which draws booking colours only
     * when this is non-null.
     */
    private Long selectDate;
    /**
     * paramMap carries the date for the calendar request. paramListMap is reused by every getList
     * call, which overwrites the same three keys each time.
     */
    private HashMap<String, String> paramMap, paramListMap;
    /**
     * Page number sent with list requests. While it is 1, the list callback replaces the rows
     * instead of appending to them.
     */
    private Integer pages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_center);
        initView();
        initData();
        clicks();
    }

    private void initView() {
        llActTopView = findViewById(R.id.ll_act_top_view);
        llActTopView.setVisibility(View.GONE);
        llTopLeft = findViewById(R.id.ll_top_left);
        etSearch = findViewById(R.id.et_search);
        tvTopCenter = findViewById(R.id.tv_top_center);
        ivTopRight = findViewById(R.id.iv_top_right);
        tvTopRight = findViewById(R.id.tv_top_right);
        CalendarLayout mCalendarLayout = findViewById(R.id.calendarLayout);
        mCalendarView = findViewById(R.id.calendarView);
        //日历状态变化的监听
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setFixMode();
        llBefore = findViewById(R.id.ll_before);
        llNext = findViewById(R.id.ll_next);
        tvTime = findViewById(R.id.tv_time);
        // Starts tvTime at today's date, built as year-month-day with no zero padding. This text
        // is also the date sent to the server.
        tvTime.setText(mCalendarView.getCurYear() + "-" + mCalendarView.getCurMonth() + "-" + mCalendarView.getCurDay());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        equipmentOrderDatas = new ArrayList<>();
        selectDate = Utils.converStringToTime(tvTime.getText().toString(), "yyyy-MM-dd");
        // The constructor copies the list, which is still empty here. The row click callback does
        // nothing.
        bookingTimeRecyclerViewAdapter = new OrderTimeAdapter(this, equipmentOrderDatas, new OrderTimeAdapter.callBack() {
            @Override
            public void onCallBack(View view, int index) {

            }
        });
        bookingTimeRecyclerViewAdapter.setSelectTime(selectDate);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(bookingTimeRecyclerViewAdapter);
        bookingTimeRecyclerViewAdapter.notifyDataSetChanged();
    }


    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Rebuilds the date text from the picked day, updates the adapter's time, and restarts the
        // query from page 1.
        tvTime.setText(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
        selectDate = Utils.converStringToTime(tvTime.getText().toString(), "yyyy-MM-dd");
        bookingTimeRecyclerViewAdapter.setSelectTime(selectDate);
        pages = 1;
        equipmentOrderDatas.clear();
        getList();
    }

    @Override
    public void onYearChange(int year) {
        // Leaves only the year and a dash in tvTime. That text is what gets parsed into selectDate
        // and sent as the list date.
        tvTime.setText(year + "-");
        selectDate = Utils.converStringToTime(tvTime.getText().toString(), "yyyy-MM-dd");
        bookingTimeRecyclerViewAdapter.setSelectTime(selectDate);
        pages = 1;
        equipmentOrderDatas.clear();
        getList();
    }

    @Override
    public void onMonthChange(int year, int month) {
        // Leaves only year-month- in tvTime, which is then parsed and sent as the date in the same
        // way as a day selection.
        tvTime.setText(year + "-" + month + "-");
        selectDate = Utils.converStringToTime(tvTime.getText().toString(), "yyyy-MM-dd");
        bookingTimeRecyclerViewAdapter.setSelectTime(selectDate);
        pages = 1;
        equipmentOrderDatas.clear();
        getList();
    }


    /**
     * Creates the controller with the callback that handles its responses, shows the loading
     * indicator, then fires the calendar request and the first list request.
     */
    private void initData() {
        equipmentOrderViewModel = new EquipmentOrderControl(new BaseDataCallBack() {
            @Override
            public void initData() {
                // Treated as the calendar result: setData reads getMonthDatasBeans from the
                // controller to mark days.
                dissmissLoadding();
                setData();
            }

            @Override
            public void initData(String str) {
                super.initData(str);
                dissmissLoadding();
                // On page 1 the fetched rows replace the list; on later pages they are appended.
                // For example, 10 rows on page 1 followed by 10 on page 2 would give 20 rows.
                if (pages == 1) {
                    equipmentOrderDatas.clear();
                }
                equipmentOrderDatas.addAll(equipmentOrderViewModel.getOrderCenters());
                // The whole accumulated list is copied into the adapter and then redrawn, because
                // setItemList itself does not notify.
                bookingTimeRecyclerViewAdapter.setItemList(equipmentOrderDatas);
                bookingTimeRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void initFailed(Object o) {
                dissmissLoadding();
                // Any failure dismisses the loader and shows the toString of the failure object.
                showData(o.toString());
            }
        });
        // One loading indicator covers both requests, and every callback branch dismisses it.
        showLoadding();
        paramMap = new HashMap<>();
        paramListMap = new HashMap<>();
        paramMap.put("date", tvTime.getText().toString());
        equipmentOrderViewModel.getDeviceOrderCalendar(paramMap);
        getList();
    }

    /**
     * Reads the search text even while the search box is hidden. Any text left after closing
     * search therefore still filters later queries.
     */
    private void getList() {
        paramListMap.put("device_name", etSearch.getText().toString());
        paramListMap.put("date", tvTime.getText().toString());
        paramListMap.put("page", pages.toString());
        equipmentOrderViewModel.getDeviceOrderCenter(paramListMap);
    }

    /**
     * Only days whose isHasdata is true become scheme entries. Each entry is keyed by the
     * Calendar's toString, and setSchemeDate is given the complete map built from this response.
     */
    private void setData() {
        bookingTimeRecyclerViewAdapter.notifyDataSetChanged();
        Map<String, Calendar> map = new HashMap<>();
        for (EquipmentOrder.MonthDatasBean month : equipmentOrderViewModel.getMonthDatasBeans()) {
            if (month.isHasdata()) {
                // getSchemeCalendar runs twice, building separate but equal Calendar objects for
                // the key and the value.
                map.put(getSchemeCalendar(month).toString(),
                        getSchemeCalendar(month));
            }
        }
        mCalendarView.setSchemeDate(map);
    }

    /**
     * 将month转换成calendar
     */
    //年月日构建calendar
    private Calendar getSchemeCalendar(EquipmentOrder.MonthDatasBean month) {
        // The year, month and day arrive as strings; Integer.parseInt throws NumberFormatException
        // if any of them is not a number.
        Calendar calendar = new Calendar();

        calendar.setYear(Integer.parseInt(month.getYear()));
        calendar.setMonth(Integer.parseInt(month.getMonth()));
        calendar.setDay(Integer.parseInt(month.getDay()));
        return calendar;
    }


    private void clicks() {
        // Only the keyboard's search action is consumed. It hides the keyboard and restarts the
        // list from page 1; any other action returns false so it keeps its default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    pages = 1;
                    equipmentOrderDatas.clear();
                    getList();
                    handled = true;
                }
                return handled;
            }
        });
        // Tapping the top-left area closes the screen.
        RxView.clicks(llTopLeft).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                finish();
            }
        });
        // Switches the header from title mode into search mode.
        RxView.clicks(ivTopRight).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                tvTopCenter.setVisibility(View.GONE);
                ivTopRight.setVisibility(View.GONE);
                etSearch.setVisibility(View.VISIBLE);
                tvTopRight.setVisibility(View.VISIBLE);
            }
        });
        // Returns the header to title mode and hides the keyboard using the decor view's window
        // token. The search text is not cleared.
        RxView.clicks(tvTopRight).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                tvTopCenter.setVisibility(View.VISIBLE);
                ivTopRight.setVisibility(View.VISIBLE);
                etSearch.setVisibility(View.GONE);
                tvTopRight.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getWindow().peekDecorView();
                if (null != view) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        // The previous and next buttons move the calendar back or forward by one page.
        RxView.clicks(llBefore).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                mCalendarView.scrollToPre(false);
            }
        });
        RxView.clicks(llNext).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                mCalendarView.scrollToNext(false);
            }
        });
    }

}
