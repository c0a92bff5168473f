/*
 * Draws a progress ring. init sets two stroke paints 3 dp wide, and setProgress clamps and stores
 * the value and then redraws. onDraw fits a square inside the view and draws the full grey circle
 * first, then the coloured arc on top. Only the progress colour can change after construction.
 */
package com.dranetec.lib.internal.consumer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress from 0 to 100: a light full circle with an arc in the progress colour
 * running clockwise from the top.
 */
public class CircularSeekBar extends View {

    /**
     * Used both for clamping and for turning progress into an arc angle.
     */
    private static final int MAX = 100;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Converts 3 dp to pixels, so a density of 2 gives 6 px for both rings.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(stroke);
        circlePaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        // Schedules a redraw with the new value.
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the stroke, which is centred on the oval's edge,
        // inside the view.
        float inset = progressPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        // For example, a 200x100 view with a 6 px stroke gets size 100, left 53 and top 3, giving
        // bounds from (53, 3) to (150, 97).
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(bounds, circlePaint);
        // -90 degrees starts at twelve o'clock. Progress 25 sweeps 90 degrees clockwise to three
        // o'clock.
        canvas.drawArc(bounds, -90, 360f * progress / MAX, false, progressPaint);
    }
}
