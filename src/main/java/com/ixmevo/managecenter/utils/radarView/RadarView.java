/*
 * Draws a radar face, four evenly spaced rings and a crosshair, with a gradient wedge rotating
 * over it. A self-reposting Runnable on the view's handler advances the angle and invalidates.
 * onDraw rotates the canvas by that angle before painting the wedge. start() and stop() toggle the
 * loop, and detaching stops it.
 */
package com.ixmevo.managecenter.utils.radarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达扫描动画：同心圆加一道旋转的扫描扇面。start() 开始转动，stop() 停止。
 */
public class RadarView extends View {

    /**
     * About one frame at 60 fps; at 3 degrees per frame a full turn takes 120 frames, roughly 1.9
     * s.
     */
    private static final int FRAME_DELAY = 16;
    // 每帧转过的角度
    private static final int STEP_DEGREE = 3;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int degree = 0;
    private boolean isScanning = false;

    private final Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            degree = (degree + STEP_DEGREE) % 360;
            invalidate();
            // Checked after the step, so stop() between frames ends the loop without another
            // repost.
            if (isScanning) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        circlePaint.setColor(Color.parseColor("#803A8EE6"));
        sweepPaint.setStyle(Paint.Style.FILL);
    }

    public void start() {
        if (isScanning) {
            return;
        }
        isScanning = true;
        // Clears any pending frame before posting so only one loop runs.
        removeCallbacks(scanRunnable);
        post(scanRunnable);
    }

    public void stop() {
        isScanning = false;
        removeCallbacks(scanRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is transparent for the first three quarters of the turn and fades in over
        // the last 90 degrees, so the wedge trails its bright edge; it is rebuilt here because its
        // centre depends on the size.
        sweepPaint.setShader(new SweepGradient(w / 2f, h / 2f,
                new int[]{Color.TRANSPARENT, Color.parseColor("#AA3A8EE6")}, new float[]{0.75f, 1f}));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // E.g. 200x300 px at density 2: stroke 4 px, radius 96, rings at 24, 48, 72 and 96.
        float radius = Math.min(cx, cy) - circlePaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        for (int i = 1; i <= 4; i++) {
            canvas.drawCircle(cx, cy, radius * i / 4f, circlePaint);
        }
        canvas.drawLine(cx - radius, cy, cx + radius, cy, circlePaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, circlePaint);
        canvas.save();
        canvas.rotate(degree, cx, cy);
        canvas.drawCircle(cx, cy, radius, sweepPaint);
        canvas.restore();
    }
}
