/*
 * Shows a fixed-title screen whose list is bound to a new, empty local list through a ZHAdapter,
 * with a per-row callback that sets nothing. Tapping a row opens EquipmentDetailsActivity without
 * passing any extras.
 */
package com.ixmevo.managecenter.activity.equipment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.utils.listview.ListViewOnScrollview;
import com.ixmevo.managecenter.utils.listview.PullToRefreshLayout;
import com.ixmevo.managecenter.utils.listview.PullableScrollView;
import com.ixmevo.managecenter.utils.listview.ZHAdapter;
import com.ixmevo.managecenter.utils.listview.ZHAdapterCallback;

import java.util.ArrayList;
import java.util.List;

public class EquipmentListActivity extends BaseActivity {
    private ListViewOnScrollview lvEquiment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_list);
        // initView must run first, because clicks attaches its listener to lvEquiment, which
        // initView assigns.
        initView();
        clicks();
    }

    private void clicks() {
        lvEquiment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // 点击进入设备详情
                Intent intent = new Intent(EquipmentListActivity.this, EquipmentDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        TextView tvCenter = (TextView) findViewById(R.id.tv_act_top_center);
        tvCenter.setText("设备001");

        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        PullableScrollView pullScrollView = (PullableScrollView) findViewById(R.id.pull_scrollview);
        lvEquiment = (ListViewOnScrollview) findViewById(R.id.lv_equiment);
        // The list is local and nothing adds to it in this class, so the adapter starts with no
        // rows.
        List<String> equipments = new ArrayList<>();

        ZHAdapter equipmentAdapter = new ZHAdapter(equipments, R.layout.item_equipment, this, new ZHAdapterCallback() {
            @Override
            public void getItemView(int position, View view) {

            }
        });
        lvEquiment.setAdapter(equipmentAdapter);

    }
}
