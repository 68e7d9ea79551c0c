/*
 * Shows a paged list of equipment reservations for one status, fetched through the controller's
 * by-status request, with pull-to-refresh, load-more and a reservation detail screen opened per
 * row. The lifecycle matches a lazy-loading pattern: onViewCreated and setUserVisibleHint both
 * call lazyLoad, which acts only when the view exists and the page is visible, and then creates
 * the list and adapter, the controller with its callback, and the listeners, in that order. The
 * shared pages counter and paramMap drive every request, and the response callback either replaces
 * the list or appends to it, depending on which page was sent.
 */
package com.ixmevo.managecenter.activity.sidebar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.AppointmentDetailsActivity;
import com.ixmevo.managecenter.activity.equipment.model.EquipmentOrderByStatus;
import com.ixmevo.managecenter.control.EquipmentOrderControl;
import com.ixmevo.managecenter.global.fragment.BaseFragment;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.DialogUtils;
import com.ixmevo.managecenter.utils.Utils;
import com.ixmevo.managecenter.utils.listview.ListViewOnScrollview;
import com.ixmevo.managecenter.utils.listview.PullToRefreshLayout;
import com.ixmevo.managecenter.utils.listview.ZHAdapter;
import com.ixmevo.managecenter.utils.listview.ZHAdapterCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentReservation extends BaseFragment {

    /**
     * Root view kept after the view is destroyed, so onCreateView inflates it only once and reuses
     * it afterwards.
     */
    private View view;
    /**
     * Status filter taken from the fragment arguments and sent as the "status" parameter on every
     * request.
     */
    private Integer status = -1;
    /**
     * Next page to request; reset to 1 for a fresh load and raised after each successful response.
     */
    private Integer pages = 1;
    private ListViewOnScrollview lvReservation;
    private PullToRefreshLayout refreshLayout;
    private ArrayList<EquipmentOrderByStatus> orderList;
    private ZHAdapter reservationAdapter;
    private EquipmentOrderControl equipmentOrderControl;
    private boolean isViewCreated; // 布局是否成功加载
    private boolean isUIVisible; // 是否可视
    /**
     * Created in initData; refresh, load-more and the result handler change only its "page" entry.
     */
    private HashMap<String, Object> paramMap;
    private LinearLayout llEmpty;
    private DialogUtils instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) view = inflater.inflate(R.layout.fragment_reservation, null);
        instance = DialogUtils.getInstance();
        // Requires arguments with an Integer stored under "status"; without them this line throws.
        status = (Integer) getArguments().get("status");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        lazyLoad();

    }

    /**
     * 数据懒加载
     */
    private void lazyLoad() {
        // Runs only after both the view is created and the page is visible, whichever happens
        // last.
        if (isViewCreated && isUIVisible) {
            pages = 1;
            initListView(); // 初始化 ListView，实现下拉刷新与上拉加载
            initData(); // 初始化数据
            clicks();
            // Reset so the next visibility hint is needed before the next load; every such hint
            // rebuilds the list and starts again from page 1.
            isUIVisible = false;
        }
    }

    private void clicks() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Resetting to 1 makes the callback clear the old rows before adding the fresh
                // first page.
                pages = 1;
                paramMap.put("page", String.valueOf(pages));
                equipmentOrderControl.getOrderListsByStatus(paramMap);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Sends the page the last success moved to, so the second request after a first
                // load asks for "2".
                paramMap.put("page", String.valueOf(pages));
                equipmentOrderControl.getOrderListsByStatus(paramMap);
            }
        });
        lvReservation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), AppointmentDetailsActivity.class);
                // The position indexes orderList directly, which is also the list the adapter
                // renders.
                intent.putExtra("id", orderList.get(position).getId());
                intent.putExtra("title", "设备预约");
                // Request code 100; onActivityResult, however, checks only the result code.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns result code 100 reloads from page 1; other results keep the
        // current list.
        if (resultCode == 100) {
            pages = 1;
            paramMap.put("page", String.valueOf(pages));
            equipmentOrderControl.getOrderListsByStatus(paramMap);
        }
    }

    /***
     * 初始化网络数据
     */
    private void initData() {
        equipmentOrderControl = new EquipmentOrderControl(new BaseDataCallBack() {
            @Override
            public void initData() {
                // Page values are Strings, so "1" marks a fresh load that replaces the rows; later
                // pages are appended.
                if (paramMap.get("page").equals("1")) orderList.clear();
                orderList.addAll(equipmentOrderControl.getOrderLists());
                // With no rows at all, the list is hidden and the empty-state layout is shown.
                lvReservation.setVisibility(orderList.size() == 0 ? View.GONE : View.VISIBLE);
                llEmpty.setVisibility(orderList.size() == 0 ? View.VISIBLE : View.GONE);
                reservationAdapter.notifyDataSetChanged();
                // Raised only on success, so a failed load-more asks for the same page again.
                pages++;
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                // Load-more stays enabled only if this batch held at least 10 orders; for example,
                // a final batch of 4 disables it until a refresh brings in a full batch.
                refreshLayout.CanLoadmore = equipmentOrderControl.getOrderLists().size() >= 10;
            }

            @Override
            public void initFailed(Object o) {
                // Ends both the refresh and load-more indicators, since either may have started
                // the request, then shows the error text.
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                showToast(o.toString());
            }
        });
        // Built after the controller exists and before the first request, because the callback
        // reads "page" from it when the response arrives.
        paramMap = new HashMap<>();
        paramMap.put("status", String.valueOf(status));
        paramMap.put("page", String.valueOf(pages));
        equipmentOrderControl.getOrderListsByStatus(paramMap);
    }


    /**
     * 初始化 ListView，实现下拉刷新与上拉加载
     */
    private void initListView() {
        lvReservation = view.findViewById(R.id.lv_reservation);
        refreshLayout = view.findViewById(R.id.refresh_view);
        llEmpty = view.findViewById(R.id.ll_empty);
        // Load-more starts enabled; the first successful response sets it from the size of the
        // batch.
        refreshLayout.CanLoadmore = true;
        // A fresh list for each lazy load, shared with the adapter so that clear and addAll show
        // up once notifyDataSetChanged runs.
        orderList = new ArrayList<>();
        reservationAdapter = new ZHAdapter(orderList, R.layout.item_reservation, getActivity(), new ZHAdapterCallback() {
            @Override
            public void getItemView(int position, View convertView) {
                TextView tvManageName = convertView.findViewById(R.id.tv_manage_name);
                TextView tvManageDescribe = convertView.findViewById(R.id.tv_manage_describe);
                TextView tvstatus = convertView.findViewById(R.id.tv_status);
                TextView tvTime = convertView.findViewById(R.id.tv_time);
                EquipmentOrderByStatus equipmentOrderByStatus = orderList.get(position);
                tvManageName.setText(equipmentOrderByStatus.getDeviceitem().getName());
                tvManageDescribe.setText(equipmentOrderByStatus.getSchool().getName() + "·" + equipmentOrderByStatus.getCenterorgan().getName());
                tvTime.setText(equipmentOrderByStatus.getCreatetime_text());
                // The shown time is createtime formatted as yyyy-MM-dd HH:mm.
                tvTime.setText(Utils.convertTimeToString(equipmentOrderByStatus.getCreatetime(), "yyyy-MM-dd HH:mm"));
                // Status codes map to label and colour: "6" cancelled, "0" awaiting review, "1"
                // reviewed, "2" rejected, "3" expired, "4" completed; other codes leave the view
                // as it was.
                switch (equipmentOrderByStatus.getStatus()) {
                    case "6":
                        tvstatus.setTextColor(getResources().getColor(R.color.grey33));
                        tvstatus.setText("已取消");
                        break;
                    case "0":
                        tvstatus.setTextColor(getResources().getColor(R.color.orange));
                        tvstatus.setText("待审核");
                        break;
                    case "1":
                        tvstatus.setTextColor(getResources().getColor(R.color.blue));
                        tvstatus.setText("已审核");
                        break;
                    case "2":
                        tvstatus.setTextColor(getResources().getColor(R.color.red));
                        tvstatus.setText("已驳回");
                        break;
                    case "3":
                        tvstatus.setTextColor(getResources().getColor(R.color.grey5));
                        tvstatus.setText("已过期");
                        break;
                    case "4":
                        tvstatus.setTextColor(getResources().getColor(R.color.blue));
                        tvstatus.setText("已完成");
                        break;
                }

            }
        });
        lvReservation.setAdapter(reservationAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing the page may trigger the lazy load; hiding it just clears the visibility flag.
        if (isVisibleToUser) {
            isUIVisible = true;
            lazyLoad();
        } else {
            isUIVisible = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both flags are cleared so a recreated view does not load until it is visible again.
        isViewCreated = false;
        isUIVisible = false;
    }

}
