/*
 * A text view that always reports itself as focused. Because a TextView's marquee scrolls only
 * while focused, the marquee runs without real focus; the constructors just pass through.
 */
package com.ixmevo.managecenter.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 实现跑马灯
 */
public class MarqueeText extends AppCompatTextView {
    public MarqueeText(Context context) {
        super(context);
    }

    public MarqueeText(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    //是否获取焦点
    @Override
    public boolean isFocused() {
        return true;
    }
}
