/*
 * Stand-in for the TimeRuler library's TimeRulerBar (not served by any registry): a time ruler
 * over [start, end] (ms) fitted to the view's width: a band with the ColorScale's spans in their
 * colours over a grey free band, a tick and an "HH:mm" label at every whole hour (labels thinned
 * when they would overlap), and the cursor as a blue line.
 */
package com.kubi.timeruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeRulerBar extends View {

    private static final String MODE_UNIT_1_HOUR = "unit 1 hour";

    /** Spans drawn on the ruler: start and end in ms, colour as an ARGB int. */
    public interface ColorScale {
        int getSize();

        long getStart(int index);

        long getEnd(int index);

        int getColor(int index);
    }

    private int unitHours = 1;
    private long rangeStart;
    private long rangeEnd;
    private long cursorValue = -1;
    private ColorScale colorScale;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat labelFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public TimeRulerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
        textPaint.setColor(0xFF666666);
    }

    public void setMode(String mode) {
        if (!MODE_UNIT_1_HOUR.equals(mode)) {
            throw new IllegalArgumentException("unknown mode: " + mode);
        }
        unitHours = 1;
        invalidate();
    }

    /** Ignored unless start < end. */
    public void setRange(long start, long end) {
        if (start >= end) {
            return;
        }
        rangeStart = start;
        rangeEnd = end;
        invalidate();
    }

    /** Ignored when outside the range. */
    public void setCursorValue(long value) {
        if (value < rangeStart || value > rangeEnd) {
            return;
        }
        cursorValue = value;
        invalidate();
    }

    public void setColorScale(ColorScale colorScale) {
        this.colorScale = colorScale;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (300 * density) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (50 * density), heightMeasureSpec));
    }

    private float xOf(long time, float left, float right) {
        return left + (right - left) * (time - rangeStart) / (float) (rangeEnd - rangeStart);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + 16 * density;
        float right = getWidth() - getPaddingRight() - 16 * density;
        float bandTop = getPaddingTop() + 4 * density;
        float bandBottom = bandTop + 16 * density;
        if (rangeEnd <= rangeStart || right <= left) {
            return;
        }

        // 空闲时段底色，再画各预约时段
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE6E6E6);
        canvas.drawRect(left, bandTop, right, bandBottom, paint);
        if (colorScale != null) {
            for (int i = 0; i < colorScale.getSize(); i++) {
                long s = Math.max(colorScale.getStart(i), rangeStart);
                long e = Math.min(colorScale.getEnd(i), rangeEnd);
                if (s >= e) {
                    continue;
                }
                paint.setColor(colorScale.getColor(i));
                canvas.drawRect(xOf(s, left, right), bandTop, xOf(e, left, right), bandBottom, paint);
            }
        }

        // 刻度线与整点标签
        paint.setColor(0xFF999999);
        paint.setStrokeWidth(density);
        canvas.drawLine(left, bandBottom, right, bandBottom, paint);
        Calendar tick = Calendar.getInstance();
        tick.setTimeInMillis(rangeStart);
        if (tick.get(Calendar.MINUTE) != 0 || tick.get(Calendar.SECOND) != 0 || tick.get(Calendar.MILLISECOND) != 0) {
            tick.set(Calendar.MINUTE, 0);
            tick.set(Calendar.SECOND, 0);
            tick.set(Calendar.MILLISECOND, 0);
            tick.add(Calendar.HOUR_OF_DAY, 1);
        }
        float unitPx = (right - left) * unitHours * 3600000f / (rangeEnd - rangeStart);
        int labelEvery = Math.max(1, (int) Math.ceil((textPaint.measureText("00:00") + 6 * density) / unitPx));
        float labelY = bandBottom + 8 * density - textPaint.ascent();
        int n = 0;
        while (tick.getTimeInMillis() <= rangeEnd) {
            float x = xOf(tick.getTimeInMillis(), left, right);
            boolean labelled = n % labelEvery == 0;
            canvas.drawLine(x, bandBottom, x, bandBottom + (labelled ? 6 : 3) * density, paint);
            if (labelled) {
                canvas.drawText(labelFormat.format(new Date(tick.getTimeInMillis())), x, labelY, textPaint);
            }
            tick.add(Calendar.HOUR_OF_DAY, unitHours);
            n++;
        }

        if (cursorValue >= rangeStart && cursorValue <= rangeEnd) {
            float x = xOf(cursorValue, left, right);
            paint.setColor(0xFF1E88E5);
            paint.setStrokeWidth(1.5f * density);
            canvas.drawLine(x, bandTop - 3 * density, x, bandBottom + 3 * density, paint);
        }
    }
}
