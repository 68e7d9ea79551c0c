/*
 * Lists reservation-audit push logs (type 0) for the order status given in the "number" argument,
 * with pull-to-refresh paging. Tapping a row opens that order's appointment details. lazyLoad acts
 * only after the view exists and the fragment is visible; it then builds the list, sends the page
 * 1 request and attaches the listeners, in that order. Each response replaces the rows when the
 * "page" entry sent was "1" and appends to them otherwise; page is then raised, and load-more
 * stays on only after 10 or more rows. Each row shows the applicant's circular avatar, nickname,
 * reserved time range and a colored status label.
 */
package com.ixmevo.managecenter.activity.massage.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.AppointmentDetailsActivity;
import com.ixmevo.managecenter.activity.massage.Bean.PushListBean;
import com.ixmevo.managecenter.control.PushControl;
import com.ixmevo.managecenter.global.Net;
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

//预约审核
public class ReservationAuditFragment extends BaseFragment {
    /**
     * onCreateView inflates only while this is null, so later calls reuse the same layout.
     */
    private View view;

    private ListViewOnScrollview lvReservation;
    /**
     * The same list object is handed to the adapter, so clearing or appending here, followed by
     * notifyDataSetChanged, is what changes the rows on screen.
     */
    private List<PushListBean.LogsBean> logsBeans;//推送列表数据
    private ZHAdapter reservationAdapter;
    private PushControl pushControl;
    private PullToRefreshLayout refreshLayout;
    private LinearLayout llEmpty;
    private boolean isViewCreated;
    private boolean isUIVisible;
    private HashMap<String, String> paraMap;

    /**
     * Status filter from the "number" argument; if the entry is missing the value becomes null and
     * is sent as the text "null".
     */
    private Integer number = 0;
    /**
     * Next page to ask for; set to 1 on each load or refresh and raised by one after every
     * successful response.
     */
    private Integer page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_reservation_audit, null);
        }
        // The argument is read again each time the view is created, and the cast throws if it is
        // not an Integer.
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
            // Reset so the first request after the page is shown again clears the rows instead of
            // appending.
            page = 1;
            // initListView must run first, because the request started by initData has a callback
            // that uses the list, adapter and refresh layout.
            initListView();
            initData();
            clicks();
            // Cleared so the work above runs once per time the fragment becomes visible.
            isUIVisible = false;
        }
    }

    private void clicks() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // With "page" set to "1", the callback clears the old rows before adding the
                // refreshed ones.
                page = 1;
                paraMap.put("page", String.valueOf(page));
                pushControl.pushList(paraMap);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // page already points past the last loaded page, because the success callback
                // raised it.
                paraMap.put("page", String.valueOf(page));
                pushControl.pushList(paraMap);
            }
        });

        lvReservation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), AppointmentDetailsActivity.class);
                // The order key, not the log id, selects what the details screen shows.
                intent.putExtra("id", logsBeans.get(position).getOrder_id());
                intent.putExtra("title", "预约审核");
                startActivity(intent);
            }
        });
    }


    private void initData() {
        pushControl = new PushControl(new BaseDataCallBack() {
            @Override
            public void initData() {
                // Compares the "page" entry last written to the shared map, not the page held in
                // the response.
                if (paraMap.get("page").equals("1")) {
                    logsBeans.clear();
                }
                logsBeans.addAll(pushControl.getPushList());
                lvReservation.setVisibility(logsBeans.size() == 0 ? View.GONE : View.VISIBLE);
                llEmpty.setVisibility(logsBeans.size() == 0 ? View.VISIBLE : View.GONE);
                reservationAdapter.notifyDataSetChanged();
                // After page 1 loads, page becomes 2, so the next load-more asks for page 2.
                page++;
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                // A response with fewer than 10 rows switches load-more off; with 10 or more it
                // stays on, even if no further rows exist.
                refreshLayout.CanLoadmore = pushControl.getPushList().size() < 10 ? false : true;

            }

            @Override
            public void initFailed(Object message) {
                // page is left unchanged on failure, so a retry asks for the same page.
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                showToast(message.toString());
            }
        });

        paraMap = new HashMap<>();
        // Type 0 selects reservation-audit entries; the alarm fragment sends 1.
        paraMap.put("type", String.valueOf(0));
        paraMap.put("order_status", String.valueOf(number));
        paraMap.put("page", String.valueOf(page));
        pushControl.pushList(paraMap);
    }

    private void initListView() {
        lvReservation = view.findViewById(R.id.lv_reservation);
        refreshLayout = view.findViewById(R.id.refresh_view);
        llEmpty = view.findViewById(R.id.ll_empty);
        if (logsBeans == null) {
            logsBeans = new ArrayList<>();
        }

        // Load-more is turned back on, since each lazyLoad restarts at page 1.
        refreshLayout.CanLoadmore = true;
        reservationAdapter = new ZHAdapter(logsBeans, R.layout.item_reservation_audit, getActivity(), new ZHAdapterCallback() {

            @Override
            public void getItemView(int position, View item) {
                ImageView ivPhoto = item.findViewById(R.id.iv_photo);
                // The avatar path is appended to Net.IMG_HOST and loaded as a center-cropped
                // bitmap; setResource wraps it in a circular RoundedBitmapDrawable before showing
                // it.
                Glide.with(activity)
                        .load(Net.IMG_HOST + logsBeans.get(position).getApply_avatar())
                        .asBitmap()
                        .centerCrop()
                        .into(new BitmapImageViewTarget(ivPhoto) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                ivPhoto.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                TextView tvName = item.findViewById(R.id.tv_name);
                TextView tvOrderTime = item.findViewById(R.id.tv_order_time);
                TextView tvStatus = item.findViewById(R.id.tv_status);

                // The date and start time both come from order_starttime and only the time from
                // order_endtime, giving text of the form prefix, date, space, start HH:mm, dash,
                // end HH:mm.
                tvOrderTime.setText("预约时间：" + Utils.convertTimeToString(logsBeans.get(position).getOrder_starttime(), "yyyy-MM-dd") + " " + Utils
                        .convertTimeToString(logsBeans.get(position).getOrder_starttime(), "HH:mm") + "-" + Utils.convertTimeToString(logsBeans.get(position)
                        .getOrder_endtime(), "HH:mm"));
                tvName.setText(logsBeans.get(position).getApply_nickname());
                //0 待审核; 1 已审核; 2 已驳回; 3 已过期; 4 已完成
                if (logsBeans.get(position).getOrder_status() == null) return;
                switch (logsBeans.get(position).getOrder_status()) {
                    case "0":
                        tvStatus.setTextColor(getResources().getColor(R.color.orange));
                        tvStatus.setText("待审核");
                        break;
                    case "1":
                        tvStatus.setTextColor(getResources().getColor(R.color.blue));
                        tvStatus.setText("已审核");
                        break;
                    case "2":
                        tvStatus.setTextColor(getResources().getColor(R.color.red));
                        tvStatus.setText("已驳回");
                        break;
                    case "3":
                        tvStatus.setTextColor(getResources().getColor(R.color.grey5));
                        tvStatus.setText("已过期");
                        break;
                    // Codes "1" and "4" share the blue color, so only the label tells them apart.
                    case "4":
                        tvStatus.setTextColor(getResources().getColor(R.color.blue));
                        tvStatus.setText("已完成");
                        break;
                }
            }
        });
        lvReservation.setAdapter(reservationAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can come before the view exists; the flag is then kept until onViewCreated
        // calls lazyLoad.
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
        // Both flags drop, so a recreated view reloads only once it is made visible again.
        isViewCreated = false;
        isUIVisible = false;
    }

}
