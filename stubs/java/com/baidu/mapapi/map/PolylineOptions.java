// Stand-in for the Baidu map SDK's PolylineOptions: builder for a Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int width = 5, color = 0xFF000000;

    public PolylineOptions width(int width) { this.width = width; return this; }
    public PolylineOptions color(int color) { this.color = color; return this; }
    /**
     * Unchecked here; the SDK throws on null or under two points.
     */
    public PolylineOptions points(List<LatLng> points) { this.points = points; return this; }

    @Override
    Overlay createOverlay() { return new Polyline(points, width, color); }
}
