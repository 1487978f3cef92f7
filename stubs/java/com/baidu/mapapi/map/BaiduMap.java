// Stand-in for the Baidu map SDK's BaiduMap: the map controller behind a MapView. It keeps the
// overlays, map type, map status (centre and zoom), my-location state and listeners; it draws no tiles.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
        void onMarkerDragStart(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    static final float MIN_ZOOM = 3f, MAX_ZOOM = 21f;

    final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    OnMapClickListener mapClickListener;
    OnMarkerDragListener markerDragListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationConfiguration locationConfiguration;
    private MyLocationData locationData;
    private boolean showIndoorPoi = true;            // stored only
    private final int[] viewPadding = new int[4];    // stored only
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    BaiduMap(MapView view) { this.view = view; }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        for (Overlay o : overlays) o.map = null;
        overlays.clear();
    }

    public int getMapType() { return mapType; }
    public void setMapType(int mapType) { this.mapType = mapType; }
    public MapStatus getMapStatus() { return status; }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) return;
        MapStatus s = update.applyTo(status);
        status = new MapStatus(s.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, s.zoom)));
    }

    /** Applied at once, like setMapStatus. */
    public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }
    public Projection getProjection() { return new Projection(this); }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    /**
     * This flag, the configuration and the location data are only stored; the Baidu SDK draws the
     * device position from them when enabled, while this stub draws nothing.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) { locationData = data; }

    public void setViewPadding(int left, int top, int right, int bottom) {
        viewPadding[0] = left;
        viewPadding[1] = top;
        viewPadding[2] = right;
        viewPadding[3] = bottom;
    }

    public void showMapIndoorPoi(boolean show) { showIndoorPoi = show; }
    /**
     * Taps reach only onMapClick here and never onMapPoiClick; the Baidu SDK reports taps on map
     * points of interest through onMapPoiClick.
     */
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMarkerDragListener(OnMarkerDragListener listener) { markerDragListener = listener; }
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) { mapLoadedCallback = callback; }

    void dispatchMapLoaded() {
        if (mapLoadedCallback != null) mapLoadedCallback.onMapLoaded();
    }

    /**
     * Draws the MapView (cropped to rect when one is given) into an ARGB_8888 bitmap and hands it
     * to the callback, posted on the main thread; the bitmap is null when the view has no size.
     */
    public void snapshotScope(final Rect rect, final SnapshotReadyCallback callback) {
        if (callback == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() { callback.onSnapshotReady(drawView(rect)); }
        });
    }

    private Bitmap drawView(Rect rect) {
        int w = view.getWidth(), h = view.getHeight();
        if (w <= 0 || h <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (rect == null) return bitmap;
        Rect r = new Rect(rect);
        if (!r.intersect(0, 0, w, h)) return null;
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }
}
