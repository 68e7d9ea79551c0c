/*
 * Lets callers fill each reused or newly inflated row view themselves.
 */
package com.ixmevo.managecenter.utils.listview;

import android.view.View;

/**
 * 扩展ListView中加载出来的视图的接口
 *
 */
public interface ZHAdapterCallback {

	public void getItemView(int position,View item);
}
