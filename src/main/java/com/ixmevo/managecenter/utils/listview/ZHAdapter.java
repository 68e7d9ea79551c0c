/*
 * Binds a list to rows inflated from one layout, either through a callback or by matching data to
 * views automatically. String items fill the view with id content. Map items fill each view whose
 * id name equals a key: TextViews get the value as text, and ImageViews get the drawable it names.
 * The list is kept by reference, so changes to it appear after reloadData.
 */
package com.ixmevo.managecenter.utils.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用于方便的构建BaseAdapter
 *
 */
public class ZHAdapter extends BaseAdapter {

	//数据集合
	@SuppressWarnings("rawtypes")
	private List dataList;
	// 回调函数
	private ZHAdapterCallback zhAdapterCallback;
	// item布局资源Id
	private int itemResourceId;
	private Context context;
	
    @SuppressWarnings("rawtypes")
	public ZHAdapter(List dataList,int itemResourceId,Context context,ZHAdapterCallback zhBaseAdapterCallback){
		this.dataList = dataList;
		this.zhAdapterCallback = zhBaseAdapterCallback;
		this.itemResourceId = itemResourceId;
		this.context = context;
	}
    @SuppressWarnings("rawtypes")
	public ZHAdapter(List dataList,int itemResourceId,Context context){
		this.dataList = dataList;
		this.itemResourceId = itemResourceId;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return dataList.size() == 0 ? 0 :dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(dataList.size() > 0){
			if (convertView == null) {
				// A reused view is kept; otherwise the layout is inflated with no parent, so
				// layout params on the item root are not applied.
				convertView = LayoutInflater.from(context).inflate(
						itemResourceId, null);
			}

			// A callback takes over all binding, and automatic matching runs only without one.
			if (zhAdapterCallback != null) {
				zhAdapterCallback.getItemView(position, convertView);
			} else {
				setContentViewData(convertView, position);
			}
			return convertView;
		}else{
			return null;
		}
	}
	
	//刷新数据
	public void reloadData(){
		this.notifyDataSetChanged();
	}

	/**
	 * 根据数据源中的数据自动匹配适配到控件
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setContentViewData(View convertView,int position){
		// The first item's type decides the mode for every row, so a mixed list is cast as maps.
		if(dataList.get(0) instanceof String){
			stringContent(convertView,position);
		}else{
			mapContent(convertView,position);
		}
	}
	
	/**
	 * 适配字符串集合
	 */
	private void stringContent(View convertView,int position){
		
		// The id is resolved by name at runtime, so the layout must contain a TextView with id
		// content.
		int contentId = convertView.getResources().getIdentifier("content", "id", context.getPackageName());
		TextView tv = (TextView)convertView.findViewById(contentId);
		tv.setText(dataList.get(position).toString());
		
	}
	
	/**
	 * 适配字典集合
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void mapContent(View convertView,int position){
		
		Map map = (Map)dataList.get(position);
	
		// Keys whose view is neither a TextView nor an ImageView are skipped, because both
		// instanceof checks fail.
		for (String key : (Set<String>) map.keySet()) {
			
			int id = convertView.getResources().getIdentifier(key, "id", context.getPackageName());
			View keyView = convertView.findViewById(id);
			if(keyView instanceof TextView){
              TextView tv = (TextView)keyView;
              tv.setText(map.get(key).toString());
			}else if(keyView instanceof ImageView){
				// The value names a drawable; for example, icon_home resolves to
				// R.drawable.icon_home and is set as the background.
				int resId = convertView.getResources().getIdentifier(map.get(key).toString(), "drawable", context.getPackageName());
            
				keyView.setBackgroundResource(resId);
			}
		}
    }

}
