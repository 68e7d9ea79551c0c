/*
 * Stand-in for the haibin CalendarView library's CalendarLayout (not served by any registry): the
 * vertical container that holds the CalendarView (and whatever the layout puts under it).
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
