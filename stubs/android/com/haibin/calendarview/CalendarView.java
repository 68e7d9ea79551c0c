/*
 * Stand-in for the haibin CalendarView library's CalendarView (not served by any registry): a
 * month grid drawn on a Canvas (weeks from Sunday, adjacent months' days greyed), today and the
 * selected day highlighted, days given to setSchemeDate marked in orange with a dot. A tap on a
 * day selects it; scrollToPre/scrollToNext move one month and select its day (today in today's
 * month, else the 1st); both report onCalendarSelect. Years 1900-2099 are in range.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2099;
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_OTHER_MONTH = 0xFFBBBBBB;
    private static final int COLOR_TODAY = 0xFF1E88E5;
    private static final int COLOR_SELECTED_BG = 0xFF1E88E5;
    private static final int COLOR_SCHEME = 0xFFFF8A00;
    private static final int COLOR_SCHEME_BG = 0xFFFFE7CC;

    private final int curYear, curMonth, curDay;
    private int showYear, showMonth;
    private Calendar selected;
    private Map<String, Calendar> schemes = new HashMap<>();
    private boolean fixMode;
    private OnCalendarSelectListener selectListener;

    private final float density;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        showYear = curYear;
        showMonth = curMonth;
        selected = day(curYear, curMonth, curDay);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    /** Always six week rows, whatever the month. */
    public void setFixMode() {
        fixMode = true;
        requestLayout();
        invalidate();
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    /** Marks the given days (keys are Calendar.toString()); replaces the earlier marks. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates == null ? new HashMap<String, Calendar>() : new HashMap<>(schemeDates);
        invalidate();
    }

    /** The month before; smoothScroll is accepted, the grid changes at once. */
    public void scrollToPre(boolean smoothScroll) {
        moveMonth(-1);
    }

    public void scrollToNext(boolean smoothScroll) {
        moveMonth(1);
    }

    private void moveMonth(int delta) {
        int y = showYear;
        int m = showMonth + delta;
        if (m < 1) {
            m = 12;
            y--;
        } else if (m > 12) {
            m = 1;
            y++;
        }
        int d = (y == curYear && m == curMonth) ? curDay : 1;
        select(day(y, m, d), false);
    }

    private void select(Calendar c, boolean isClick) {
        if (c.getYear() < MIN_YEAR || c.getYear() > MAX_YEAR) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(c);
            }
            return;
        }
        boolean monthChanged = c.getYear() != showYear || c.getMonth() != showMonth;
        showYear = c.getYear();
        showMonth = c.getMonth();
        selected = c;
        if (monthChanged) {
            requestLayout();
        }
        invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(c, isClick);
        }
    }

    private static Calendar day(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }

    private static boolean same(Calendar a, Calendar b) {
        return a != null && b != null && a.getYear() == b.getYear() && a.getMonth() == b.getMonth()
                && a.getDay() == b.getDay();
    }

    /** Weekday (0 = Sunday) of the shown month's first day. */
    private int firstWeekday() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(showYear, showMonth - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(showYear, showMonth - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private int rows() {
        return fixMode ? 6 : (firstWeekday() + daysInMonth() + 6) / 7;
    }

    /** The day shown in grid cell index (row * 7 + column), which may be in an adjacent month. */
    private Calendar cellDay(int index) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(showYear, showMonth - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, index - firstWeekday());
        return day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private float weekBarHeight() {
        return 32 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (360 * density) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (weekBarHeight() + rows() * 48 * density);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float top = weekBarHeight();
        int rows = rows();
        float cellH = (getHeight() - top) / rows;

        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(13 * density);
        textPaint.setColor(COLOR_OTHER_MONTH);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellW * i + cellW / 2, top / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }

        float radius = Math.min(cellW, cellH) * 0.4f;
        textPaint.setTextSize(15 * density);
        for (int i = 0; i < rows * 7; i++) {
            Calendar c = cellDay(i);
            float cx = cellW * (i % 7) + cellW / 2;
            float cy = top + cellH * (i / 7) + cellH / 2;
            boolean inMonth = c.getMonth() == showMonth;
            boolean isSelected = same(c, selected);
            boolean isScheme = schemes.containsKey(c.toString());
            boolean isToday = c.getYear() == curYear && c.getMonth() == curMonth && c.getDay() == curDay;

            int color;
            if (isSelected) {
                fillPaint.setColor(COLOR_SELECTED_BG);
                canvas.drawCircle(cx, cy, radius, fillPaint);
                color = 0xFFFFFFFF;
            } else if (isScheme) {
                fillPaint.setColor(COLOR_SCHEME_BG);
                canvas.drawCircle(cx, cy, radius, fillPaint);
                color = inMonth ? COLOR_SCHEME : COLOR_OTHER_MONTH;
            } else if (!inMonth) {
                color = COLOR_OTHER_MONTH;
            } else if (isToday) {
                color = COLOR_TODAY;
            } else {
                color = COLOR_TEXT;
            }
            textPaint.setColor(color);
            textPaint.setTypeface(isScheme || isToday ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(String.valueOf(c.getDay()), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            if (isScheme) {
                fillPaint.setColor(COLOR_SCHEME);
                canvas.drawCircle(cx, cy + radius * 0.7f, 2.5f * density, fillPaint);
            }
        }
    }

    /**
     * This stub has no swipe paging: a drag is not tracked, so a finger lifted anywhere below the
     * week bar selects the day under it, even after a horizontal swipe. The library's CalendarView
     * instead turns the month when the grid is swiped sideways.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float top = weekBarHeight();
            if (event.getY() < top || getWidth() == 0) {
                return true;
            }
            int rows = rows();
            int column = Math.min(6, (int) (event.getX() / (getWidth() / 7f)));
            int row = Math.min(rows - 1, (int) ((event.getY() - top) / ((getHeight() - top) / rows)));
            performClick();
            select(cellDay(row * 7 + column), true);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
