/*
 * Overrides measurement so the list reports the height of every item rather than only the visible
 * ones.
 */
package com.ixmevo.managecenter.utils.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的 ListView：按全部内容的高度测量，由外层负责滚动
 */
public class ListViewOnScrollview extends ListView {

    public ListViewOnScrollview(Context context) {
        super(context);
    }

    public ListViewOnScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewOnScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size that still fits in the MeasureSpec size bits makes
        // ListView add up the heights of all items instead of stopping at the screen.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
