// Stand-in for the Baidu map SDK's Polyline: a line through points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    private List<LatLng> points;
    private final int width, color; // stored only

    Polyline(List<LatLng> points, int width, int color) {
        setPoints(points);
        this.width = width;
        this.color = color;
    }

    /** A mutable copy; changes take effect only when set back. */
    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public void setPoints(List<LatLng> points) {
        this.points = points == null ? new ArrayList<LatLng>() : new ArrayList<>(points);
    }
}
