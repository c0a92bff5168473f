/*
 * Draws a fading circle over the layout's children after each click, growing from the last
 * touch-down point until it covers the view, then calls the completion listener. onTouchEvent
 * records the point and performClick starts the animation. The frame runnable then advances
 * elapsed every 10 ms on the main thread, and dispatchDraw paints from elapsed. elapsed is -1
 * whenever no ripple runs, and 0 to RIPPLE_DURATION while one does.
 */
package com.dranetec.lib.internal.consumer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A layout that answers a tap with a ripple spreading from the touch point; when the ripple has
 * run, its OnRippleCompleteListener is told. Click listeners work as on any view.
 */
public class RippleView extends RelativeLayout {

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    private static final int RIPPLE_DURATION = 200;
    private static final int FRAME_TIME = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRippleCompleteListener onRippleCompleteListener;
    private float rippleX;
    private float rippleY;
    private int elapsed = -1;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // With 200 ms and 10 ms frames, a ripple takes 20 frames. Reaching 200 ends it, and
            // the last invalidate redraws without the circle before the listener is told.
            elapsed += FRAME_TIME;
            if (elapsed >= RIPPLE_DURATION) {
                elapsed = -1;
                invalidate();
                if (onRippleCompleteListener != null) {
                    onRippleCompleteListener.onComplete(RippleView.this);
                }
            } else {
                invalidate();
                handler.postDelayed(this, FRAME_TIME);
            }
        }
    };

    public RippleView(Context context) {
        super(context);
        init();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        // Without this, the base onTouchEvent would not turn taps into performClick, so no ripple
        // would start.
        setClickable(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.onRippleCompleteListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            rippleX = event.getX();
            rippleY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // The click listener runs first; the ripple and its completion call follow about 200 ms
        // later.
        boolean handled = super.performClick();
        startRipple();
        return handled;
    }

    private void startRipple() {
        // A click while a ripple runs neither restarts it nor posts a second chain of frames.
        if (elapsed >= 0) {
            return;
        }
        // The point is still 0,0 only if no touch-down has been seen, e.g. for a click made from
        // code, so the ripple then grows from the centre. The point is never reset afterwards.
        if (rippleX == 0 && rippleY == 0) {
            rippleX = getWidth() / 2f;
            rippleY = getHeight() / 2f;
        }
        elapsed = 0;
        handler.postDelayed(frame, FRAME_TIME);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (elapsed >= 0) {
            // Example: at elapsed 100, progress is 0.5, the radius is half the larger side and
            // alpha is 30 of 255, fading toward clear at the end.
            float progress = elapsed / (float) RIPPLE_DURATION;
            float radius = Math.max(getWidth(), getHeight()) * progress;
            paint.setAlpha((int) (60 * (1 - progress)));
            canvas.drawCircle(rippleX, rippleY, radius, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending frame so none runs for a detached view; the listener is not told of a
        // ripple cut short.
        handler.removeCallbacks(frame);
        elapsed = -1;
    }
}
