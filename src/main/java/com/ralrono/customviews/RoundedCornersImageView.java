/*
 * ImageView that draws its image, then paints a rounded rectangle over it in an offscreen layer
 * that is merged back with the MULTIPLY blend mode. init sets up the paints and the view's layer
 * type; onDraw does the layered drawing on each frame, using the current clip bounds as the layer
 * area. setBorderColor only changes borderPaint's color and redraws.
 */
package com.ralrono.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedCornersImageView extends ImageView {

    private final String TAG = getClass().getName();
    private final Paint maskPaint = new Paint();
    private final Paint layerPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Rect clipBounds = new Rect();
    private final RectF clipRect = new RectF();
    private Paint borderPaint;
    
    public RoundedCornersImageView(Context context) {
        super(context);
        init();
    }

    public RoundedCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedCornersImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.argb(255, 255, 255, 255));
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));


        borderPaint = new Paint();
        setBorderColor(0);
        borderPaint.setAntiAlias(true);
        // setLayerType replaces the previous setting, so the hardware layer set two lines below
        // with maskPaint is the one that stays in effect.
        setLayerType(ImageView.LAYER_TYPE_SOFTWARE, borderPaint);
        borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
        setLayerType(ImageView.LAYER_TYPE_HARDWARE, maskPaint);

    }
    public void setBorderColor(int color) {
        if (borderPaint != null)
            borderPaint.setColor(color);
        // Invalidates even when borderPaint is still null, so a redraw is always requested.
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.getClipBounds(clipBounds);
        clipRect.set(clipBounds);
        super.onDraw(canvas);
        // The layer covers the current clip area; layerPaint's MULTIPLY mode is used when restore
        // composites the layer back over the image drawn by super.onDraw.
        canvas.saveLayer(clipRect, layerPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawARGB(0, 0, 0, 0);
        int r = 10;
        // Corner radii come from the canvas height: for a height of 100, rx is 60 and ry is 50, so
        // the short sides become half-ellipses.
        canvas.drawRoundRect(clipRect, canvas.getHeight()/2+r, canvas.getHeight()/2, fillPaint);
        canvas.restore();
    }

}
