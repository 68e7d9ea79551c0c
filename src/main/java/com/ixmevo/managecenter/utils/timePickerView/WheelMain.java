/*
 * Builds NumberPicker wheels in code inside the given LinearLayout and formats the chosen date or
 * time as text. initDateTimePicker clears the layout, creates the wheels and sets their starting
 * values. The year and month wheels share a listener that trims the day wheel to the month's
 * length, and getTime reads the wheels back. Each wheel's value is an index into its label array,
 * so every read and write converts between index and real value.
 */
package com.ixmevo.managecenter.utils.timePickerView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 滚轮日期时间选择器，滚轮在代码中创建并放进传入的 LinearLayout（布局里只需一个空的 timepickerview）。
 * 依次为：年、月、日（给出年月日时）、时、分（hasSelectTime 时）。
 */
public class WheelMain {

    private static final int START_YEAR = 1970;
    private static final int END_YEAR = 2100;

    private final LinearLayout timepickerview;
    private final boolean hasSelectTime;
    private boolean hasDate;
    // 分钟的步长，如 5 表示 00、05、10...
    private int minuteStep = 1;

    private NumberPicker wvYear;
    private NumberPicker wvMonth;
    private NumberPicker wvDay;
    private NumberPicker wvHour;
    private NumberPicker wvMinute;

    public WheelMain(View timepickerview, boolean hasSelectTime) {
        this.timepickerview = (LinearLayout) timepickerview;
        this.hasSelectTime = hasSelectTime;
    }

    /**
     * @param year   年；为 -1 时只选时间（不显示年月日）
     * @param month  月，从 0 开始（同 Calendar.MONTH）
     * @param day    日
     * @param hour   时（0-23）
     * @param minute 分
     * @param step   分钟步长，0 或 1 表示每分钟
     */
    public void initDateTimePicker(int year, int month, int day, int hour, int minute, int step) {
        // Any negative year or month, or a day of 0 or less, means time only; the hour and minute
        // wheels then appear even when hasSelectTime is false.
        hasDate = year >= 0 && month >= 0 && day > 0;
        // Steps outside 2-59 fall back to 1.
        minuteStep = step > 1 && step < 60 ? step : 1;
        timepickerview.removeAllViews();
        timepickerview.setOrientation(LinearLayout.HORIZONTAL);

        if (hasDate) {
            wvYear = addWheel(labels(START_YEAR, END_YEAR, 1, "年"));
            wvYear.setWrapSelectorWheel(false);
            // The index is the year minus 1970 after clamping, e.g. 2024 becomes 54.
            wvYear.setValue(Math.max(START_YEAR, Math.min(END_YEAR, year)) - START_YEAR);
            wvMonth = addWheel(labels(1, 12, 1, "月"));
            wvMonth.setValue(Math.max(0, Math.min(11, month)));
            wvDay = addWheel(labels(1, 31, 1, "日"));
            // Trimmed before the day is set so the clamp below uses the month's real length, e.g.
            // day 31 in February 2024 becomes index 28.
            updateDays();
            wvDay.setValue(Math.max(0, Math.min(wvDay.getMaxValue(), day - 1)));
            NumberPicker.OnValueChangeListener monthListener = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    updateDays();
                }
            };
            wvYear.setOnValueChangedListener(monthListener);
            wvMonth.setOnValueChangedListener(monthListener);
        } else {
            wvYear = null;
            wvMonth = null;
            wvDay = null;
        }

        if (hasSelectTime || !hasDate) {
            wvHour = addWheel(labels(0, 23, 1, "时"));
            wvHour.setValue(Math.max(0, Math.min(23, hour)));
            // Labels run from 0 to 60 minus the step, e.g. step 5 gives 12 labels, 00 to 55.
            wvMinute = addWheel(labels(0, 60 - minuteStep, minuteStep, "分"));
            // 不在步长上的分钟向下取整，如 17 在步长 5 时为 15
            wvMinute.setValue(Math.max(0, Math.min(59, minute)) / minuteStep);
        } else {
            wvHour = null;
            wvMinute = null;
        }
    }

    /**
     * @return 有年月日时为 "yyyy-MM-dd HH:mm"（不选时间时为 "yyyy-MM-dd"），只选时间时为 "HH:mm"
     */
    public String getTime() {
        StringBuilder sb = new StringBuilder();
        if (hasDate && wvYear != null) {
            // 代码里直接设值时不会回调，这里再按年月校正一次天数
            updateDays();
            sb.append(String.format(Locale.US, "%04d-%02d-%02d",
                    START_YEAR + wvYear.getValue(), wvMonth.getValue() + 1, wvDay.getValue() + 1));
        }
        if (wvHour != null) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // The minute index is multiplied back by the step, e.g. index 3 at step 5 prints 15.
            sb.append(String.format(Locale.US, "%02d:%02d", wvHour.getValue(), wvMinute.getValue() * minuteStep));
        }
        return sb.toString();
    }

    /**
     * 按当前年月调整日滚轮的天数（闰年二月 29 天等）
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The day is fixed at 1 so setting the month never rolls over; the day wheel's maximum
        // index is the month length minus one.
        calendar.set(START_YEAR + wvYear.getValue(), wvMonth.getValue(), 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Read before setMaxValue so a day beyond the new month length lands on the last day.
        int value = Math.min(wvDay.getValue(), maxDay - 1);
        wvDay.setMaxValue(maxDay - 1);
        wvDay.setValue(value);
    }

    private NumberPicker addWheel(String[] values) {
        NumberPicker picker = new NumberPicker(timepickerview.getContext());
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // 只能滚动选择，不弹出键盘
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Zero width with weight 1 shares the row equally among the wheels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        timepickerview.addView(picker, params);
        return picker;
    }

    private static String[] labels(int from, int to, int step, String unit) {
        // The count is the steps that fit between the bounds, e.g. 0 to 23 by 1 gives 24 labels.
        String[] values = new String[(to - from) / step + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.format(Locale.US, "%02d", from + i * step) + unit;
        }
        return values;
    }
}
