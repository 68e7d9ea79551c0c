/*
 * Binds each device row with its name, organisation, rules text and image, plus a time ruler
 * covering the device's available scope with its bookings drawn in colour. It keeps its own list,
 * filled from the constructor and from setItemList, and neither of these notifies the
 * RecyclerView, so the caller must do that. Bookings are drawn only after setSelectTime has given
 * a non-null time.
 */
package com.ixmevo.managecenter.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.EquipmentBookingTimeActivity;
import com.ixmevo.managecenter.activity.equipment.model.OrderCenter;
import com.ixmevo.managecenter.global.Net;

import java.util.ArrayList;
import java.util.List;

public class OrderTimeAdapter extends RecyclerView.Adapter<MyViewHolder> {
    /**
     * Owned by the adapter. Callers' lists are copied into it, never kept by reference.
     */
    List<OrderCenter.ListBean> equipmentOrderDatas = new ArrayList<>();
    private Activity activity;
    private Long selectTime;
    public callBack back;

    public OrderTimeAdapter(Activity _activity, List<OrderCenter.ListBean> _orderDatas
            , callBack _back) {
        this.activity = _activity;
        equipmentOrderDatas.clear();
        equipmentOrderDatas.addAll(_orderDatas);
        this.back = _back;
    }

    public void notifyAdapter() {
        notifyDataSetChanged();
    }

    public void setItemList(List<OrderCenter.ListBean> _orderDatas) {
        equipmentOrderDatas.clear();
        equipmentOrderDatas.addAll(_orderDatas);
    }

    public void setSelectTime(Long selectTime) {
        this.selectTime = selectTime;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_order_time, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Marked non-recyclable, so RecyclerView does not put this holder back in its pool to
        // reuse for another position.
        holder.setIsRecyclable(false);
        setData(holder, position);
    }

    public void setData(final MyViewHolder holder, final int position) {
        final OrderCenter.ListBean listBean = equipmentOrderDatas.get(position);
        holder.timeBar.setMode("unit 1 hour");
        holder.tvRoom.setText(listBean.getOrgan_name());
        holder.tvName.setText(listBean.getDevice_name());
        holder.tvRule.setText(listBean.getDevice_appointdetail());
        // Tapping the booking area opens EquipmentBookingTimeActivity with this row's device id,
        // device name and organisation name.
        holder.llBookingTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EquipmentBookingTimeActivity.class);
                intent.putExtra("device_id", listBean.getDevice_id());
                intent.putExtra("name", listBean.getDevice_name());
                intent.putExtra("address", listBean.getOrgan_name());
                activity.startActivity(intent);
            }
        });
        // The image URL is Net.IMG_HOST followed by the row's image path, and failed_to_load is
        // shown if loading fails.
        Glide.with(activity).load(Net.IMG_HOST + listBean.getDevice_image()).error(R.drawable.failed_to_load).into(holder.ivDeviceImg);
        // The ruler is shown only when end minus start exceeds 2. Otherwise the no-time text and
        // line are shown instead. Scope values are multiplied by 1000 before they reach the ruler.
        if (listBean.getScope().getEnd() - listBean.getScope().getStart() > 2) {
            holder.tvNoTime.setVisibility(View.GONE);
            holder.tvLine.setVisibility(View.GONE);
            holder.llTimeRuleBar.setVisibility(View.VISIBLE);
            holder.timeBar.setRange(listBean.getScope().getStart() * 1000, listBean.getScope().getEnd() * 1000);
            holder.timeBar.setMode("unit 1 hour");
            // Puts the cursor at the scope's midpoint. For example, start 3600 and end 7200 give
            // (7200 + 3600) / 2 * 1000 = 5,400,000.
            holder.timeBar.setCursorValue((listBean.getScope().getEnd() + listBean.getScope().getStart()) / 2 * 1000);
            // With no selected time, or with an empty appoints list, the ruler is left without a
            // colour scale.
            if (selectTime != null) {
                if (listBean.getAppoints().size() == 0) {
                    return;
                }
                ArrayList<VideoBean> list = new ArrayList<>();
                for (int i = 0; i < listBean.getAppoints().size(); i++) {
                    OrderCenter.ListBean.AppointsBean appointsBean = listBean.getAppoints().get(i);
                    // Each appointment becomes one coloured span, with its start and end scaled by
                    // 1000 like the ruler range.
                    list.add(new VideoBean(appointsBean.getStarttime() * 1000, appointsBean.getEndtime() * 1000, activity.getResources().getColor(R.color.c5)));
                }
                TimeBean mTimeBean = new TimeBean(list);
                holder.timeBar.setColorScale(mTimeBean);
            }
        } else {
            holder.tvNoTime.setVisibility(View.VISIBLE);
            holder.tvLine.setVisibility(View.VISIBLE);
            holder.llTimeRuleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rows when the list is null.
        return equipmentOrderDatas != null ? equipmentOrderDatas.size() : 0;
    }

    public interface callBack {
        void onCallBack(View view, int index);
    }
}
