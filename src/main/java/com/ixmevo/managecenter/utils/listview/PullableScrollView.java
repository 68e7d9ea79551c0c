/*
 * A ScrollView that reports its top and bottom edges through Pullable and passes each scroll
 * change on to one optional listener.
 */
package com.ixmevo.managecenter.utils.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可上拉或下拉的ScrollView
 *
 */
public class PullableScrollView extends ScrollView implements Pullable {

    public PullableScrollView(Context context) {
        super(context);
    }

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean canPullDown() {
    		// The top edge counts only when the scroll offset is exactly zero.
    		return getScrollY() == 0; 
    }

    @Override
    public boolean canPullUp() {
    	// The bottom edge is reached once the offset hits the child's height minus the visible
    	// height: with a child of 1500 and a view of 600, scrollY 900 qualifies. This needs a
    	// child at index 0.
    	return getScrollY() >= (getChildAt(0).getHeight() - getMeasuredHeight());
    }
    
    /**
     * 监听滚动变化
     */
    private OnScollChangedListener onScollChangedListener = null;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    	// The listener is optional; with none set, scrolling only runs the base behaviour.
    	if (onScollChangedListener != null) {
			onScollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
    }
    
    /**
     * 监听滚动变化
     *
     */
    public interface OnScollChangedListener {
    	void onScrollChanged(int l, int t, int oldl, int oldt);
    }
    /**
     * 设置ScrollView变化监听器
     */
    public void setOnScollChangedListener(OnScollChangedListener onScollChangedListener) {
		this.onScollChangedListener = onScollChangedListener;
	}
}
