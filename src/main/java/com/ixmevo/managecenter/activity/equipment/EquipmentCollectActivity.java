/*
 * Lists the devices the user has collected, loading them page by page with pull-to-refresh and
 * load-more. The EquipmentViewModel callback either replaces the list (on page 1) or appends to
 * it, toggles between the empty view and the list, and decides whether load-more stays enabled.
 * The pages field carries state between requests: the callback advances it after each success and
 * a refresh resets it to 1. Tapping a row opens EquipmentDetailsActivity with that row's fields
 * passed as extras.
 */
package com.ixmevo.managecenter.activity.equipment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.model.EquipmentSelect;
import com.ixmevo.managecenter.control.EquipmentViewModel;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.DialogUtils;
import com.ixmevo.managecenter.utils.listview.ListViewOnScrollview;
import com.ixmevo.managecenter.utils.listview.PullToRefreshLayout;
import com.ixmevo.managecenter.utils.listview.PullableScrollView;
import com.ixmevo.managecenter.utils.listview.ZHAdapter;
import com.ixmevo.managecenter.utils.listview.ZHAdapterCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EquipmentCollectActivity extends BaseActivity {

    private DialogUtils instance;
    private EquipmentViewModel equipmentViewModel;
    private PullToRefreshLayout pullToRefreshLayout;
    private ZHAdapter equipmentAdapter;
    private ListViewOnScrollview lvEquiment;
    /**
     * The backing list owned by equipmentAdapter; it is refilled in place so the adapter keeps
     * seeing the same instance.
     */
    private List<EquipmentSelect.CollectsBean> collects;

    private LinearLayout llEmpty;
    /**
     * The next page number to request. It starts at 1, grows by one only after a successful load,
     * and a refresh resets it to 1.
     */
    private Integer pages = 1;
    /**
     * Holds only "page", stored as a String.
     */
    private HashMap<String, Object> paramMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_collect);
        instance = DialogUtils.getInstance();
        initView();
        initData();
        clicks();
    }

    private void initData() {
        equipmentViewModel = new EquipmentViewModel(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                // A page 1 response, whether from the first load or from a refresh, replaces the
                // list; any later page appends to it.
                if (pages == 1){
                    collects.clear();
                }
                collects.addAll(equipmentViewModel.getCollects());
                llEmpty.setVisibility(collects.size()==0?View.VISIBLE:View.GONE);
                lvEquiment.setVisibility(collects.size()==0?View.GONE:View.VISIBLE);
                // Both finish calls are made after every response, whichever gesture started the
                // request.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

                // Decided from the size of the latest batch alone. For example, 10 items keep
                // load-more enabled, while 4 items disable it.
                pullToRefreshLayout.CanLoadmore = equipmentViewModel.getCollects().size()>=10;
                equipmentAdapter.notifyDataSetChanged();
                // Because pages advances only on success, a failed load-more asks for the same
                // page again next time.
                pages++;

            }
            @Override
            public void initFailed(Object object) {
                dissmissLoadding();
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                showToast(object.toString());
            }
        });

        // 加载数据
        showLoadding();
        paramMap = new HashMap<>();
        paramMap.put("page",String.valueOf(pages));
        // 发送请求
        equipmentViewModel.getCollectList(paramMap);
    }

    private void clicks() {
        // 下拉刷新 加载
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                pages = 1;
                // Resetting to 1 makes the success callback clear the list before adding the new
                // items.
                paramMap.put("page",String.valueOf(pages));
                equipmentViewModel.getCollectList(paramMap);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载更多操作
                paramMap.put("page",String.valueOf(pages));
                equipmentViewModel.getCollectList(paramMap);
            }
        });

        lvEquiment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // 查看设备详情
                EquipmentSelect.CollectsBean equipmentBean = collects.get(position);

                Intent intent = new Intent(EquipmentCollectActivity.this, EquipmentDetailsActivity.class);
                intent.putExtra("zigbeemac",equipmentBean.getZigbeemac());
                intent.putExtra("bluetoothmac",equipmentBean.getBluetoothmac());
                intent.putExtra("code",equipmentBean.getCode());
                intent.putExtra("teachtime",equipmentBean.getTeachtime());
                intent.putExtra("device_id",equipmentBean.getDevice_id());
                intent.putExtra("img",equipmentBean.getThumbimage());
                intent.putExtra("type",equipmentBean.getType());
                intent.putExtra("address",equipmentBean.getOrgan_path());
                intent.putExtra("name",equipmentBean.getName());
                intent.putExtra("normaltime",equipmentBean.getNormaltime());
                startActivity(intent);
            }
        });
    }

    private void initView() {
        TextView tvCenter = (TextView) findViewById(R.id.tv_act_top_center);
        tvCenter.setText("收藏设备");

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        llEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        PullableScrollView pullScrollView = (PullableScrollView) findViewById(R.id.pull_scrollview);
        lvEquiment = (ListViewOnScrollview) findViewById(R.id.lv_equiment);
        // Load-more stays off until the first response shows whether a full batch came back.
        pullToRefreshLayout.CanLoadmore = false;

        collects = new ArrayList<>();

        equipmentAdapter = new ZHAdapter(collects, R.layout.item_collect_equipment, this, new ZHAdapterCallback() {
            @Override
            public void getItemView(int position, View view) {
                ImageView ivEquipment = (ImageView) view.findViewById(R.id.iv_equipment);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                TextView tvDeviceName = (TextView) view.findViewById(R.id.device_name);

                tvName.setText(collects.get(position).getName());
                tvDeviceName.setText(collects.get(position).getOrgan_name());
                // The image URL is Net.IMG_HOST joined with the row's thumbimage; if loading
                // fails, the failed_to_load drawable is shown instead.
                Glide.with(EquipmentCollectActivity.this).load(Net.IMG_HOST+collects.get(position).getThumbimage())
                        .error(R.drawable.failed_to_load).into(ivEquipment);

            }
        });
        lvEquiment.setAdapter(equipmentAdapter);

    }
}
