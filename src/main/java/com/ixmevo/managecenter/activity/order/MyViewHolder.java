/*
 * Holds the views of one row in the order list, looked up by id once when the holder is created,
 * so OrderTimeAdapter can fill them on every bind without searching the layout again.
 */
package com.ixmevo.managecenter.activity.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kubi.timeruler.TimeRulerBar;
import com.ixmevo.managecenter.R;

class MyViewHolder extends RecyclerView.ViewHolder {
    public TimeRulerBar timeBar;
    public ImageView ivDeviceImg;
    public TextView tvName, tvRoom, tvRule, tvNoTime, tvLine;
    public LinearLayout llBookingTime;
    public LinearLayout llTimeRuleBar;


    public MyViewHolder(View view) {
        super(view);
        timeBar = (TimeRulerBar) view.findViewById(R.id.timeBar);
        ivDeviceImg = view.findViewById(R.id.iv_device_img);
        tvName = view.findViewById(R.id.tv_name);
        tvRoom = view.findViewById(R.id.tv_room);
        tvRule = view.findViewById(R.id.tv_rule);
        // The adapter shows tvNoTime and tvLine in place of llTimeRuleBar when a device's time
        // scope is too short to draw.
        tvNoTime = view.findViewById(R.id.tv_no_time);
        llBookingTime = view.findViewById(R.id.ll_booking_time);
        llTimeRuleBar = view.findViewById(R.id.ll_time_rule_bar);
        tvLine=view.findViewById(R.id.tv_line);
    }

}
