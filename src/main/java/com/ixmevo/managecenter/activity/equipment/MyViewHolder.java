/*
 * Holds the views of one booking time row, found once by id when the holder is created, so that a
 * RecyclerView adapter can bind a row without looking up its views again.
 */
package com.ixmevo.managecenter.activity.equipment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.utils.MarqueeText;

class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_order_date;
    public TextView tv_order_start_time;
    public LinearLayout ll_bg;
    public ImageView ivStatus;
    public MarqueeText tv_order_status;
    public TextView tvNickname;
    public LinearLayout ll_booking_time;

    /**
     * Every field is looked up in the passed row view. A field is null if the inflated layout
     * lacks that id, and tv_order_status is cast to MarqueeText.
     */
    public MyViewHolder(View view) {
        super(view);
        tv_order_date = (TextView) view.findViewById(R.id.tv_order_date);
        tv_order_start_time = (TextView) view.findViewById(R.id.tv_order_start_time);
        tv_order_status = (MarqueeText) view.findViewById(R.id.tv_order_status);
        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
        ll_booking_time = (LinearLayout) view.findViewById(R.id.ll_booking_time);
        ivStatus = (ImageView) view.findViewById(R.id.iv_status);
        tvNickname = (TextView) view.findViewById(R.id.tv_nickname);

    }
}
