// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: builds the map status changes the app uses.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() { }

    public static MapStatusUpdate newLatLng(LatLng target) {
        return new MapStatusUpdate(target, Float.NaN, 0, null, 0, 0);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
        return new MapStatusUpdate(target, zoom, 0, null, 0, 0);
    }

    /** Centre on the bounds' centre, at the largest zoom that fits them into width x height pixels. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return new MapStatusUpdate(null, Float.NaN, 0, bounds, width, height);
    }

    public static MapStatusUpdate zoomIn() { return new MapStatusUpdate(null, Float.NaN, 1, null, 0, 0); }
    public static MapStatusUpdate zoomOut() { return new MapStatusUpdate(null, Float.NaN, -1, null, 0, 0); }
}
