/*
 * Clips the canvas to a centred circle before ImageView draws, so any drawable shows as a disc.
 * The path is rebuilt on every draw, so size changes need no extra handling.
 */
package com.dranetec.lib.internal.consumer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to the largest circle that fits its bounds (e.g. a
 * user's photo).
 */
public class HTCircleImageView extends ImageView {

    /**
     * Reused across draws so onDraw allocates nothing.
     */
    private final Path clipPath = new Path();

    public HTCircleImageView(Context context) {
        super(context);
    }

    public HTCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shorter side sets the radius: a 100x60 view gets a radius of 30 centred at (50, 30).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Saving and then restoring the canvas keeps the clip from affecting anything drawn after
        // this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
