// Stand-in for the Baidu map SDK's MapView: a plain ViewGroup that owns a BaiduMap. It has two
// children (the map surface at 0, a "logo" ImageView at 1), reports onMapLoaded after its first
// layout with a size, and turns touches into map clicks and marker drags.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MapView extends ViewGroup {
    private final BaiduMap map = new BaiduMap(this);
    private final View surface;
    private final ImageView logo;
    private boolean loadPosted;
    private float downX, downY;
    private Marker touchedMarker; // draggable marker under the finger at ACTION_DOWN
    private boolean moved, dragging;

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new View(context);
        surface.setBackgroundColor(0xFFE8E4D8);
        logo = new ImageView(context);
        addView(surface);
        addView(logo);
    }

    public BaiduMap getMap() { return map; }

    /**
     * These three lifecycle calls do nothing here; the Baidu SDK needs them to pause, resume and
     * release its map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    private int dp(float value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        surface.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        surface.layout(0, 0, w, h);
        int size = dp(24), margin = dp(8);
        logo.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        logo.layout(margin, h - margin - size, margin + size, h - margin);
        if (!loadPosted && w > 0 && h > 0) {
            loadPosted = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() { map.dispatchMapLoaded(); }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                dragging = false;
                touchedMarker = findDraggableMarker(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once the finger passes the touch slop, whereas in the Baidu SDK a
                // draggable marker is dragged only after a long press.
                if (!moved && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                    if (touchedMarker != null) {
                        dragging = true;
                        if (map.markerDragListener != null) map.markerDragListener.onMarkerDragStart(touchedMarker);
                    }
                }
                // A finger moving away from a marker does not pan the map here, unlike the Baidu
                // SDK, which pans and pinch-zooms on gestures.
                if (dragging) {
                    touchedMarker.setPosition(map.getProjection().fromPixel(x, y));
                    if (map.markerDragListener != null) map.markerDragListener.onMarkerDrag(touchedMarker);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (map.markerDragListener != null) map.markerDragListener.onMarkerDragEnd(touchedMarker);
                } else if (!moved && map.mapClickListener != null) {
                    map.mapClickListener.onMapClick(map.getProjection().fromPixel(x, y));
                }
                touchedMarker = null;
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchedMarker = null;
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The nearest draggable marker within 20 dp of (x, y), or null. */
    private Marker findDraggableMarker(float x, float y) {
        Projection projection = map.getProjection();
        Marker best = null;
        double bestDistance = dp(20);
        for (Overlay o : map.overlays) {
            if (!(o instanceof Marker) || !((Marker) o).isDraggable() || ((Marker) o).getPosition() == null) continue;
            Point p = projection.toScreenLocation(((Marker) o).getPosition());
            double d = Math.hypot(p.x - x, p.y - y);
            if (d <= bestDistance) {
                best = (Marker) o;
                bestDistance = d;
            }
        }
        return best;
    }
}
