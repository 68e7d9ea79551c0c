/*
 * Runs a device self-check screen: a radar animation plays, and the first check request fires one
 * second later. The view model's callback then fills a grouped, fully expanded device list and a
 * hint showing the warning count. The device list is created once in initView and shared with the
 * adapter, so the callback refreshes the screen by clearing and refilling that same list. onCreate
 * must call initView, then initData, then clicks, because each step uses fields the previous one
 * assigns.
 */
package com.ixmevo.managecenter.activity.equipment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.adapter.CheckExpandableListViewAdapter;
import com.ixmevo.managecenter.activity.equipment.model.DeviceCheck;
import com.ixmevo.managecenter.control.EquipmentViewModel;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.listview.MyExpandableListView;
import com.ixmevo.managecenter.utils.listview.PullToRefreshLayout;
import com.ixmevo.managecenter.utils.listview.PullableScrollView;
import com.ixmevo.managecenter.utils.radarView.RadarView;

import java.util.ArrayList;
import java.util.List;

public class SelfInspectionActivity extends BaseActivity {

    private PullToRefreshLayout pullToRefreshLayout;
    private MyExpandableListView lvEquiment;
    private TextView tvHint;
    private RadarView radarView;
    private LinearLayout llEmpty,llHint;
    private EquipmentViewModel equipmentViewModel;
    private List<DeviceCheck> deviceChecks;
    private CheckExpandableListViewAdapter checkExpandableListViewAdapter;
    /**
     * Sum of device counts over every group except the last. It is reset to zero on each
     * successful check, and any value above zero shows the hint row.
     */
    private int warningDevicesNumber=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_inspection);
        initView();
        initData();
        clicks();
    }

    private void initData() {
        // Each deviceCheck() call ends in one of two callbacks: initData on success, or initFailed
        // with an error object. Both stop and hide the radar and end the pull-to-refresh state.
        equipmentViewModel=new EquipmentViewModel(new BaseDataCallBack() {
            @Override
            public void initData() {
                radarView.stop();
                radarView.setVisibility(View.GONE);
                pullToRefreshLayout.setVisibility(View.VISIBLE);
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                deviceChecks.clear();
                deviceChecks.addAll(equipmentViewModel.getDeviceChecks());
                // The list learns of the new groups before they are expanded; a layout between
                // the two would otherwise read groups that a shorter result no longer has.
                checkExpandableListViewAdapter.notifyDataSetChanged();
                warningDevicesNumber=0;
                llEmpty.setVisibility(deviceChecks.size()==0?View.VISIBLE:View.GONE);
                lvEquiment.setVisibility(deviceChecks.size()==0?View.GONE:View.VISIBLE);
                // Group clicks are consumed, so the user cannot expand groups; this loop expands
                // every group itself. It also adds up device counts for all groups but the last.
                // With groups of 2, 3 and 4 devices, the count is 2 + 3 = 5.
                for (int i=0;i<deviceChecks.size();i++){
                    lvEquiment.expandGroup(i);
                    if (i!=deviceChecks.size()-1){
                        warningDevicesNumber=warningDevicesNumber+deviceChecks.get(i).getDevices().size();
                    }
                }
                // refresh() posts a second notifyDataSetChanged through the adapter's Handler, so
                // the list redraws again after the expansions.
                checkExpandableListViewAdapter.refresh();
                if (warningDevicesNumber>0){
                    llHint.setVisibility(View.VISIBLE);
                    tvHint.setText("您好！还有"+warningDevicesNumber+"个设备存在安全隐患问题，请检查");
                } else {
                    llHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void initFailed(Object obj) {
                showToast(obj.toString());
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                radarView.stop();
                radarView.setVisibility(View.GONE);
            }
        });
        radarView.setVisibility(View.VISIBLE);
        radarView.start();
        // Handler() created here uses the main looper, so the first request runs on the UI thread
        // one second after the radar appears.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                equipmentViewModel.deviceCheck();
            }
        }, 1000);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_act_top_center)).setText("一键自检");
        llHint=(LinearLayout) findViewById(R.id.ll_hint);
        pullToRefreshLayout=(PullToRefreshLayout)findViewById(R.id.refresh_view);
        PullableScrollView scrollView = (PullableScrollView) findViewById(R.id.pull_scrollview);
        lvEquiment=(MyExpandableListView)findViewById(R.id.lv_equiment);
        tvHint=(TextView) findViewById(R.id.tv_hint);
        llEmpty=(LinearLayout) findViewById(R.id.ll_empty);
        pullToRefreshLayout.CanLoadmore = false;
        radarView=(RadarView) findViewById(R.id.radar);
        // This is the only list instance the adapter reads. It must be cleared and refilled, never
        // replaced, or the adapter keeps showing the old list.
        deviceChecks=new ArrayList<>();
        checkExpandableListViewAdapter=new CheckExpandableListViewAdapter(deviceChecks,this);
        lvEquiment.setAdapter(checkExpandableListViewAdapter);//设置Adapter
        lvEquiment.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {//给ExpandableListView的分组注册一个点击事件，阻止其响应
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so the default expand/collapse never
                // runs and groups stay as initData expanded them.
                return true;
            }
        });
    }

    private void clicks() {
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Reuses the view model and callback built in initData, so the callback ends this
                // refresh with SUCCEED or FAIL. No delay or radar is used on this path.
                equipmentViewModel.deviceCheck();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
    }
}
