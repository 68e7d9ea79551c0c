/*
 * Renders each equipment booking as a RecyclerView row with its date, start time, booker nickname
 * and a status-dependent icon, label and background. The adapter keeps a reference to the caller's
 * list rather than a copy, so the caller's later edits show up once the adapter is notified.
 * RecyclerView asks getItemCount for the row count, inflates rows in onCreateViewHolder and fills
 * them in onBindViewHolder. Tapping a row reaches the callback only when that booking's status is
 * 6.
 */
package com.ixmevo.managecenter.activity.equipment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.model.EquipmentOrder;
import com.ixmevo.managecenter.utils.Utils;

import java.util.List;

public class BookTimeAdapter extends RecyclerView.Adapter<MyViewHolder> {
    private Activity activity;
    /**
     * Shared by reference with the caller; a null list is allowed and yields zero rows.
     */
    List<EquipmentOrder.DatasBean> equipmentOrderDatas;
    /**
     * Receives taps on status-6 rows only, with the tapped view and the bound position.
     */
    public callBack back;
    public BookTimeAdapter(Activity activity, List<EquipmentOrder.DatasBean> datas, callBack back) {
        this.activity = activity;
        this.equipmentOrderDatas = datas;
        this.back = back;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params and
        // leaves attaching to RecyclerView.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_booking_time, parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.tv_order_date.setText(Utils.convertTimeToString(equipmentOrderDatas.get(position).getStarttime(),"MM-dd"));
        holder.tv_order_start_time.setText(Utils.convertTimeToString(equipmentOrderDatas.get(position).getStarttime(),"HH:mm"));
        // Holders are recycled, so the icon is hidden first and each status case shows it again; a
        // status outside 0–6 leaves the icon hidden while the label and background keep whatever
        // the recycled holder showed last.
        holder.ivStatus.setVisibility(View.GONE);
        holder.tvNickname.setText(equipmentOrderDatas.get(position).getUser().getNickname());

        // Status codes: 0 pending review, 1 and 2 rejected (same icon, text and background), 3
        // expired, 4 complete, 5 occupied, 6 available. Each label is the status text, a space,
        // then the start and end in HH:mm, e.g. start 09:00 and end 10:30 give the text followed
        // by " 09:00-10:30".
        switch (equipmentOrderDatas.get(position).getStatus()){
            case 0:
                holder.ivStatus.setVisibility(View.VISIBLE);
                Glide.with(activity).load(R.drawable.reserve_icon_audit).into(holder.ivStatus);
                holder.tv_order_status.setText("待审核"+" "+Utils.convertTimeToString(equipmentOrderDatas.get(position).getStarttime(),"HH:mm")+"-"+Utils.convertTimeToString(equipmentOrderDatas.get(position).getEndtime(),"HH:mm"));
                holder.ll_bg.setBackground(activity.getResources().getDrawable(R.drawable.order_audit));
                break;
            case 1:
                holder.ivStatus.setVisibility(View.VISIBLE);
                Glide.with(activity).load(R.drawable.reserve_icon_refuse).into(holder.ivStatus);
                holder.tv_order_status.setText("驳回"+" "+Utils.convertTimeToString(equipmentOrderDatas.get(position).getStarttime(),"HH:mm")+"-"+Utils.convertTimeToString(equipmentOrderDatas.get(position).getEndtime(),"HH:mm"));
                holder.ll_bg.setBackground(activity.getResources().getDrawable(R.drawable.order_refuse));
                break;
            case 2:
                holder.ivStatus.setVisibility(View.VISIBLE);
                Glide.with(activity).load(R.drawable.reserve_icon_refuse).into(holder.ivStatus);
                holder.tv_order_status.setText("驳回"+" "+Utils.convertTimeToString(equipmentOrderDatas.get(position).getStarttime(),"HH:mm")+"-"+Utils.convertTimeToString(equipmentOrderDatas.get(position).getEndtime(),"HH:mm"));
                holder.ll_bg.setBackground(activity.getResources().getDrawable(R.drawable.order_refuse));
                break;
            case 3:
                // INVISIBLE, unlike GONE, keeps the icon's space so expired rows stay aligned with
                // the others, and no image is loaded for this case.
                holder.ivStatus.setVisibility(View.INVISIBLE);
                holder.tv_order_status.setText("已过期"+" "+Utils.convertTimeToString(equipmentOrderDatas.get(position).getStarttime(),"HH:mm")+"-"+Utils.convertTimeToString(equipmentOrderDatas.get(position).getEndtime(),"HH:mm"));
                holder.ll_bg.setBackground(activity.getResources().getDrawable(R.drawable.order_occupy));
                break;
            case 4:
                holder.ivStatus.setVisibility(View.VISIBLE);
                // Only the complete icon is center-cropped; the other icons load with Glide's
                // defaults.
                Glide.with(activity).load(R.drawable.reserve_icon_complete).centerCrop().into(holder.ivStatus);
                holder.tv_order_status.setText("完成"+" "+Utils.convertTimeToString(equipmentOrderDatas.get(position).getStarttime(),"HH:mm")+"-"+Utils.convertTimeToString(equipmentOrderDatas.get(position).getEndtime(),"HH:mm"));
                holder.ll_bg.setBackground(activity.getResources().getDrawable(R.drawable.order_complete));
                break;
            case 5:
                holder.ivStatus.setVisibility(View.VISIBLE);
                Glide.with(activity).load(R.drawable.reserve_icon_occupy).into(holder.ivStatus);
                holder.tv_order_status.setText("被占用"+" "+Utils.convertTimeToString(equipmentOrderDatas.get(position).getStarttime(),"HH:mm")+"-"+Utils.convertTimeToString(equipmentOrderDatas.get(position).getEndtime(),"HH:mm"));
                holder.ll_bg.setBackground(activity.getResources().getDrawable(R.drawable.order_occupy));
                break;
            case 6:
                holder.ivStatus.setVisibility(View.VISIBLE);
                Glide.with(activity).load(R.drawable.reserve_icon_available).into(holder.ivStatus);
                holder.tv_order_status.setText("可预约"+" "+Utils.convertTimeToString(equipmentOrderDatas.get(position).getStarttime(),"HH:mm")+"-"+Utils.convertTimeToString(equipmentOrderDatas.get(position).getEndtime(),"HH:mm"));
                holder.ll_bg.setBackground(activity.getResources().getDrawable(R.drawable.order_avilable));
                break;
        }
        holder.ll_booking_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read again at tap time, using the position captured when the row
                // was bound.
                if (equipmentOrderDatas.get(position).getStatus()==6){
                    back.onCallBack(v,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return equipmentOrderDatas!=null?equipmentOrderDatas.size():0;
    }

    /**
     * Implemented by the screen that owns the list, to act on a tapped available slot.
     */
    public interface callBack {
        void onCallBack(View view, int position);
    }
}
