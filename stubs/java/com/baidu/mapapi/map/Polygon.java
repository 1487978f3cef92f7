// Stand-in for the Baidu map SDK's Polygon: a filled, outlined area.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polygon extends Overlay {
    private List<LatLng> points;
    private int fillColor;
    private Stroke stroke;

    Polygon(List<LatLng> points, int fillColor, Stroke stroke) {
        setPoints(points);
        this.fillColor = fillColor;
        this.stroke = stroke;
    }

    /** A mutable copy; changes take effect only when set back. */
    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public void setPoints(List<LatLng> points) {
        this.points = points == null ? new ArrayList<LatLng>() : new ArrayList<>(points);
    }

    public int getFillColor() { return fillColor; }
    public void setFillColor(int fillColor) { this.fillColor = fillColor; }
    public Stroke getStroke() { return stroke; }
    public void setStroke(Stroke stroke) { this.stroke = stroke; }
}
