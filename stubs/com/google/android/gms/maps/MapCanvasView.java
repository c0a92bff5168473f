// Part of the Google Maps stand-in: the plain view a map fragment shows; draws the map's polylines and markers around its camera, pans on drag and reports taps as map clicks.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

final class MapCanvasView extends View {

    private static final int BACKGROUND = Color.rgb(0xEE, 0xEB, 0xE3);

    private final GoogleMap map;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean panning;

    MapCanvasView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        markerPaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        setClickable(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        map.detachView(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a plain background colour is drawn, with no map tiles, labels or location dot,
        // unlike Google Maps.
        canvas.drawColor(BACKGROUND);
        for (Polyline polyline : map.getPolylines()) {
            PolylineOptions options = polyline.getOptions();
            List<LatLng> points = options.getPoints();
            if (points.size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float[] p = map.toScreen(points.get(i));
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            linePaint.setColor(options.getColor());
            linePaint.setStrokeWidth(options.getWidth());
            canvas.drawPath(path, linePaint);
        }
        for (Marker marker : map.getMarkers()) {
            MarkerOptions options = marker.getOptions();
            if (options.getPosition() == null) {
                continue;
            }
            float[] p = map.toScreen(options.getPosition());
            Drawable icon = loadIcon(options);
            if (icon != null) {
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : dp(24);
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : dp(24);
                int left = Math.round(p[0] - options.getAnchorU() * w);
                int top = Math.round(p[1] - options.getAnchorV() * h);
                icon.setBounds(left, top, left + w, top + h);
                icon.draw(canvas);
            } else {
                // A marker whose icon can't be loaded gets a plain red circle just above its
                // point, not Google Maps' default pin.
                canvas.drawCircle(p[0], p[1] - dp(8), dp(8), markerPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger panning and taps are handled here; pinch, double-tap and rotate gestures
        // do nothing, whereas Google Maps zooms and rotates with them.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!panning && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    panning = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    map.gestureStarted();
                }
                if (panning) {
                    map.gesturePanned(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    panning = false;
                    map.gestureEnded();
                } else {
                    // Every tap becomes a map click, even on a marker, whereas Google Maps treats
                    // a tap on a marker as a marker click.
                    map.clicked(event.getX(), event.getY());
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (panning) {
                    panning = false;
                    map.gestureEnded();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private Drawable loadIcon(MarkerOptions options) {
        if (options.getIcon() == null) {
            return null;
        }
        try {
            return getContext().getResources().getDrawable(options.getIcon().getResourceId(), getContext().getTheme());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private int dp(int value) {
        return Math.round(value * map.getDensity());
    }
}
