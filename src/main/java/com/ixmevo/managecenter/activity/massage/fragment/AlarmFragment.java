/*
 * Shows a paged, pull-to-refresh list of alarm-type push logs and opens the device's details
 * screen when a row is tapped. Loading is lazy: onViewCreated and setUserVisibleHint each set a
 * flag and call lazyLoad, which acts only once both flags are set. lazyLoad builds the list,
 * starts the first request and wires the listeners. Requests go through PushControl with one
 * shared parameter map whose "page" entry is rewritten before each call. The success callback
 * clears the list when that entry is "1", appends the new rows, advances page and turns load-more
 * off after a short page.
 */
package com.ixmevo.managecenter.activity.massage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;
import com.ixmevo.managecenter.activity.massage.Bean.PushListBean;
import com.ixmevo.managecenter.control.PushControl;
import com.ixmevo.managecenter.global.fragment.BaseFragment;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.Utils;
import com.ixmevo.managecenter.utils.listview.ListViewOnScrollview;
import com.ixmevo.managecenter.utils.listview.PullToRefreshLayout;
import com.ixmevo.managecenter.utils.listview.ZHAdapter;
import com.ixmevo.managecenter.utils.listview.ZHAdapterCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//警报
public class AlarmFragment extends BaseFragment {
    /**
     * Kept across onCreateView calls, so a recreated view reuses the first inflated layout instead
     * of inflating again.
     */
    private View view;

    private ListViewOnScrollview lvReservation;
    private List<PushListBean.LogsBean> logsBeans;//推送列表数据
    private ZHAdapter reservationAdapter;
    private PushControl pushControl;
    private PullToRefreshLayout refreshLayout;
    private LinearLayout llEmpty;
    /**
     * lazyLoad needs both flags true; either call order of onViewCreated and setUserVisibleHint
     * works because each call checks both.
     */
    private boolean isViewCreated;
    private boolean isUIVisible;
    /**
     * Built in initData; the refresh listeners rewrite its "page" entry, and the callback reads
     * that entry to decide whether the response replaces or extends the list.
     */
    private HashMap<String, String> paraMap;

    /**
     * Order-status filter sent with each request; the "number" argument must be an Integer or the
     * cast throws, and if it is absent the value is null and String.valueOf sends "null".
     */
    private Integer number = 0;
    /**
     * Next page to request: 1 after a reset, then raised by one after each successful response.
     */
    private Integer page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_alarm, null);
        }
        number = (Integer) getArguments().get("number");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        lazyLoad();
    }

    private void lazyLoad() {
        if (isViewCreated && isUIVisible) {
            // Reset so the first request after the page is shown again starts at page 1 and clears
            // the old rows.
            page = 1;
            // The views and adapter must exist before initData sends a request whose callback
            // touches them, and refreshLayout must be looked up before clicks attaches its
            // listener.
            initListView();
            initData();
            clicks();
            // Cleared so later calls do nothing until the fragment is made visible again.
            isUIVisible = false;
        }
    }

    private void clicks() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                page = 1;
                paraMap.put("page", String.valueOf(page));
                pushControl.pushList(paraMap);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // page already holds the next page, because the success callback raised it; after
                // page 1 loads, for example, this asks for page 2.
                paraMap.put("page", String.valueOf(page));
                pushControl.pushList(paraMap);
            }
        });

        lvReservation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PushListBean.LogsBean logsBean = logsBeans.get(position);
                Intent intent = new Intent(activity, EquipmentDetailsActivity.class);
                intent.putExtra("zigbeemac",logsBean.getDevice_zigbeemac());
                intent.putExtra("bluetoothmac",logsBean.getDevice_bluetoothmac());
                intent.putExtra("code",logsBean.getDevice_code());
                intent.putExtra("teachtime",logsBean.getDevice_teachtime());
                // device_id is a String in the row and is parsed here to send an int extra.
                intent.putExtra("device_id",Integer.valueOf(logsBean.getDevice_id()));
                intent.putExtra("img",logsBean.getDevice_thumbimage());
                intent.putExtra("type",logsBean.getDevice_type());
                intent.putExtra("address",logsBean.getOrgan_name());
                intent.putExtra("name",logsBean.getDevice_name());
                intent.putExtra("normaltime",logsBean.getDevice_normaltime());
                startActivity(intent);
            }
        });
    }


    private void initData() {
        pushControl = new PushControl(new BaseDataCallBack() {
            @Override
            public void initData() {
                if (paraMap.get("page").equals("1")) {
                    logsBeans.clear();
                }
                logsBeans.addAll(pushControl.getPushList());
                // Swaps between the list and the empty placeholder depending on whether any rows
                // are held.
                lvReservation.setVisibility(logsBeans.size() == 0 ? View.GONE : View.VISIBLE);
                llEmpty.setVisibility(logsBeans.size() == 0 ? View.VISIBLE : View.GONE);
                reservationAdapter.notifyDataSetChanged();
                page++;
                // Both finish calls are made because the callback cannot tell whether a refresh or
                // a load-more sent the request.
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                // Fewer than 10 new rows ends paging: 7 rows sets CanLoadmore to false, while
                // exactly 10 keeps it true, so the next load-more may return none.
                refreshLayout.CanLoadmore = pushControl.getPushList().size() < 10 ? false : true;

            }

            @Override
            public void initFailed(Object message) {
                // page is not raised on failure, so the next load-more asks for the same page
                // again.
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                showToast(message.toString());
            }
        });

        paraMap = new HashMap<>();
        // Type 1 selects alarm entries; the audit fragment sends 0.
        paraMap.put("type", String.valueOf(1));
        paraMap.put("order_status", String.valueOf(number));
        paraMap.put("page", String.valueOf(page));
        pushControl.pushList(paraMap);
    }

    private void initListView() {
        lvReservation = view.findViewById(R.id.lv_reservation);
        refreshLayout =view.findViewById(R.id.refresh_view);
        llEmpty = view.findViewById(R.id.ll_empty);
        if (logsBeans == null) {
            logsBeans = new ArrayList<>();
        }

        // Load-more is turned back on because each lazyLoad starts again from page 1.
        refreshLayout.CanLoadmore = true;
        reservationAdapter = new ZHAdapter(logsBeans, R.layout.item_alarm, getActivity(), new ZHAdapterCallback() {

            @Override
            public void getItemView(int position, View item) {
                TextView tvContent = item.findViewById(R.id.tv_content);
                TextView tvTime = item.findViewById(R.id.tv_time);
                tvContent.setText(logsBeans.get(position).getContent());
                tvTime.setText(Utils.convertTimeToString(logsBeans.get(position).getDevicelog_createtime(), "yyyy-MM-dd HH:mm"));
            }
        });
        lvReservation.setAdapter(reservationAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; the flag is then stored and lazyLoad runs
        // later from onViewCreated.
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
        // Both flags drop, so a recreated view loads again only after a new visible hint.
        isViewCreated = false;
        isUIVisible = false;
    }

}
