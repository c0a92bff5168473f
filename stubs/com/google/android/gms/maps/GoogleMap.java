// Stand-in for Google Maps' GoogleMap: keeps markers, polylines, padding, style and camera, draws them in its fragment's view and calls its listeners (camera moves and idle, map clicks) on the main thread.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int REASON_GESTURE = 1;
    public static final int REASON_DEVELOPER_ANIMATION = 3;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /** Size used to fit bounds while the map has no laid-out view, in dp. */
    private static final int FALLBACK_SIZE_DP = 320;

    private final float density;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MapProjection.MIN_ZOOM);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int width, height;
    private MapStyleOptions style;
    private boolean myLocationEnabled;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraIdleListener idleListener;
    private OnMapClickListener clickListener;
    private CameraAnimation runningAnimation;
    private View view;

    GoogleMap(float density) {
        this.density = density;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Same as getCameraPosition. */
    public CameraPosition a() {
        return getCameraPosition();
    }

    /** Moves the camera at once. */
    public void a(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.apply(this));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyMoveStarted(REASON_DEVELOPER_ANIMATION);
                notifyIdle();
            }
        });
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        a(update, 0, callback);
    }

    /** Moves the camera over durationMs; the callback hears onFinish, or onCancel if another move comes first. */
    public void a(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        final CameraAnimation animation = new CameraAnimation(update.apply(this), callback);
        runningAnimation = animation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (runningAnimation == animation) {
                    notifyMoveStarted(REASON_DEVELOPER_ANIMATION);
                }
            }
        });
        mainHandler.postDelayed(animation, Math.max(0, durationMs));
    }

    /** Shows or hides the device's location on the map. */
    public void b(boolean enabled) {
        // Only a flag is kept here: no location dot is drawn and no permission is checked, unlike
        // Google Maps, which shows the device's location and throws SecurityException without
        // location permission.
        myLocationEnabled = enabled;
        invalidate();
    }

    /** Removes every marker and polyline. */
    public void b() {
        markers.clear();
        polylines.clear();
        invalidate();
    }

    /** Adds a polyline. */
    public Polyline a(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    /** Adds a marker. */
    public Marker a(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    /** Sets the padding: the camera target sits in the middle of what is left. */
    public void a(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        invalidate();
    }

    /** Sets the style; false if it is not a JSON array of style rules. */
    public boolean a(MapStyleOptions options) {
        try {
            new JSONArray(options.getJson());
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        // The style is only kept; nothing in the drawing uses it, unlike Google Maps, which
        // restyles the map.
        style = options;
        invalidate();
        return true;
    }

    /** Sets the map click listener. */
    public void a(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    // ----- used by the map's view -----

    void attachView(View view) {
        this.view = view;
    }

    void detachView(View view) {
        if (this.view == view) {
            this.view = null;
        }
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    float getDensity() {
        return density;
    }

    float getPaddedWidth() {
        // Before layout, a 320 dp square stands in for the view size, so fitting bounds works
        // here, unlike Google Maps, which throws IllegalStateException when bounds are fitted
        // before the map has a size.
        int w = width > 0 ? width : Math.round(FALLBACK_SIZE_DP * density);
        return Math.max(1, w - paddingLeft - paddingRight);
    }

    float getPaddedHeight() {
        int h = height > 0 ? height : Math.round(FALLBACK_SIZE_DP * density);
        return Math.max(1, h - paddingTop - paddingBottom);
    }

    List<Marker> getMarkers() {
        return markers;
    }

    List<Polyline> getPolylines() {
        return polylines;
    }

    /** Screen position of a coordinate in the map's view, as {x, y}. */
    float[] toScreen(LatLng point) {
        double world = MapProjection.worldSize(camera.zoom, density);
        float x = centreX() + (float) (MapProjection.x(point.longitude, world) - MapProjection.x(camera.target.longitude, world));
        float y = centreY() + (float) (MapProjection.y(point.latitude, world) - MapProjection.y(camera.target.latitude, world));
        return new float[]{x, y};
    }

    /** The coordinate at a screen position in the map's view. */
    LatLng fromScreen(float x, float y) {
        double world = MapProjection.worldSize(camera.zoom, density);
        double mx = MapProjection.x(camera.target.longitude, world) + (x - centreX());
        double my = MapProjection.y(camera.target.latitude, world) + (y - centreY());
        return new LatLng(MapProjection.latitude(my, world), MapProjection.longitude(mx, world));
    }

    void gestureStarted() {
        cancelAnimation();
        notifyMoveStarted(REASON_GESTURE);
    }

    void gesturePanned(float dx, float dy) {
        setCamera(new CameraPosition(fromScreen(centreX() - dx, centreY() - dy), camera.zoom));
    }

    void gestureEnded() {
        notifyIdle();
    }

    void clicked(float x, float y) {
        if (clickListener != null) {
            clickListener.onMapClick(fromScreen(x, y));
        }
    }

    private float centreX() {
        return paddingLeft + getPaddedWidth() / 2f;
    }

    private float centreY() {
        return paddingTop + getPaddedHeight() / 2f;
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        invalidate();
    }

    private void cancelAnimation() {
        CameraAnimation animation = runningAnimation;
        if (animation != null) {
            runningAnimation = null;
            mainHandler.removeCallbacks(animation);
            if (animation.callback != null) {
                animation.callback.onCancel();
            }
        }
    }

    private void notifyMoveStarted(int reason) {
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void notifyIdle() {
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    private void invalidate() {
        View v = view;
        if (v != null) {
            v.postInvalidate();
        }
    }

    private final class CameraAnimation implements Runnable {
        private final CameraPosition target;
        private final CancelableCallback callback;

        CameraAnimation(CameraPosition target, CancelableCallback callback) {
            this.target = target;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (runningAnimation != this) {
                return;
            }
            runningAnimation = null;
            setCamera(target);
            if (callback != null) {
                callback.onFinish();
            }
            notifyIdle();
        }
    }
}
