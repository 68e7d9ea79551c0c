/*
 * Presents a list of device-check groups as an expandable list. Each group row shows the group's
 * path. Each child row shows one device's name, the group path, its warning text in brackets and a
 * thumbnail. The list is held by reference, so the owner changes it in place and then calls
 * notifyDataSetChanged or refresh. Tapping a child row starts the device details screen, passing
 * the device's fields as intent extras.
 */
package com.ixmevo.managecenter.activity.equipment.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.EquipmentDetailsActivity;
import com.ixmevo.managecenter.activity.equipment.model.DeviceCheck;
import com.ixmevo.managecenter.global.Net;

import java.util.List;

public class CheckExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * Shared with the caller and never copied. Every count and lookup reads it live, so positions
     * must be valid for the list's current contents.
     */
    private List<DeviceCheck> deviceChecks;
    private Context mContext;

    public CheckExpandableListViewAdapter(List<DeviceCheck> deviceChecks, Context mContext) {
        this.deviceChecks = deviceChecks;
        this.mContext = mContext;
    }

    @Override
    public int getGroupCount() {
        return deviceChecks.size();
    }

    //返回每个分组包含的子选项的数量
    @Override
    public int getChildrenCount(int groupPosition) {
        return deviceChecks.get(groupPosition).getDevices().size();
    }

    //返回分组在指定位置的数据。
    @Override
    public DeviceCheck getGroup(int groupPosition) {
        return deviceChecks.get(groupPosition);
    }

    //返回指定分组中指定子选项的数据。
    @Override
    public DeviceCheck.DevicesBean getChild(int groupPosition, int childPosition) {
        return deviceChecks.get(groupPosition).getDevices().get(childPosition);
    }

    //返回分组的Id，这个Id必须是唯一的。
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, so child ids repeat across groups. hasStableIds
        // returns false to match.
        return groupPosition;
    }

    //返回子选项的Id，这个Id必须是唯一的。
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    //设置分组的视图。
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = factory.inflate(R.layout.group_item_self_inspection_equipment, null);
        }
        // Tags are keyed by layout resource ids. A group row stores its group position and -1 in
        // the child slot; child rows store both positions.
        view.setTag(R.layout.group_item_self_inspection_equipment, groupPosition);
        view.setTag(R.layout.item_self_inspection_equipment, -1);

        TextView tvName=((TextView)(view.findViewById(R.id.tv_name)));

        tvName.setText(deviceChecks.get(groupPosition).getPath());
        return view;
    }

    //获得每个子项的视图。
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // A recycled row is rebound in full below, including a new click listener, so nothing from
        // its previous position carries over.
        if (view == null) {
            LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = factory.inflate(R.layout.item_self_inspection_equipment, null);
        }
        view.setTag(R.layout.group_item_self_inspection_equipment, groupPosition);
        view.setTag(R.layout.item_self_inspection_equipment, childPosition);
        ImageView ivImage = ((ImageView)(view.findViewById(R.id.iv_equipment)));
        TextView tvName=((TextView)(view.findViewById(R.id.tv_name)));
        TextView tvHome=((TextView)(view.findViewById(R.id.tv_home)));
        TextView tvStatus=((TextView)(view.findViewById(R.id.tv_status)));
        LinearLayout llCheck = (LinearLayout) (view.findViewById(R.id.item_check));
        // Captured as finals so the click listener sends the data of the row as bound now, even if
        // the view is later reused for another position.
        final DeviceCheck deviceCheck=deviceChecks.get(groupPosition);
        final DeviceCheck.DevicesBean devicesBean =deviceChecks.get(groupPosition).getDevices().get(childPosition);
        tvName.setText(devicesBean.getName());
        tvHome.setText(deviceChecks.get(groupPosition).getPath());
        tvStatus.setText("["+devicesBean.getWarning_text()+"]");
        // The image URL is Net.IMG_HOST joined directly to thumbimage. If the load fails, Glide
        // shows the failed_to_load drawable.
        Glide.with(mContext).load(Net.IMG_HOST + devicesBean.getThumbimage()).
                error(R.drawable.failed_to_load).into(ivImage);
        llCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, EquipmentDetailsActivity.class);
                intent.putExtra("zigbeemac", devicesBean.getZigbeemac());
                intent.putExtra("bluetoothmac", devicesBean.getBluetoothmac());
                intent.putExtra("code", devicesBean.getCode());
                intent.putExtra("device_id", devicesBean.getId());
                intent.putExtra("teachtime", devicesBean.getTeachtime());
                intent.putExtra("type", devicesBean.getType());
                intent.putExtra("img", devicesBean.getThumbimage());
                intent.putExtra("address", deviceCheck.getPath());
                intent.putExtra("name", devicesBean.getName());
                intent.putExtra("normaltime", devicesBean.getNormaltime());
                mContext.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Built with no looper argument, so it uses the looper of the thread that constructs the
     * adapter. Each message it receives triggers one notifyDataSetChanged on that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    /**
     * Returns at once. The list redraws only when the message loop reaches this message, after any
     * work already queued ahead of it.
     */
    public void refresh(){
        handler.sendMessage(new Message());
    }

    //选项是否可以被选择？
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //如果为true则表示分组Id是稳定的
    @Override
    public boolean hasStableIds() {
        return false;
    }
}
