// Stand-in for the Baidu map SDK's Projection: converts between LatLng and MapView pixels.
// It is a local metric projection about the map status centre: 2^(18 - zoom) metres per pixel,
// the centre at pixel (width / 2, height / 2), x growing east and y growing south.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    /** Same mean radius as DistanceUtil and AreaUtil. */
    static final double EARTH_RADIUS = 6371000.0;

    private final BaiduMap map;

    Projection(BaiduMap map) { this.map = map; }
    static double metresPerPixel(float zoom) { return Math.pow(2, 18 - zoom); }

    /** Metres east of the centre (index 0) and north of it (index 1). */
    static double[] offsetMetres(LatLng centre, LatLng p) {
        double east = EARTH_RADIUS * Math.cos(Math.toRadians(centre.latitude)) * Math.toRadians(p.longitude - centre.longitude);
        double north = EARTH_RADIUS * Math.toRadians(p.latitude - centre.latitude);
        return new double[] {east, north};
    }

    public Point toScreenLocation(LatLng p) {
        if (p == null) return null;
        MapStatus s = map.getMapStatus();
        double mpp = metresPerPixel(s.zoom);
        double[] d = offsetMetres(s.target, p);
        int cx = map.view.getWidth() / 2, cy = map.view.getHeight() / 2;
        return new Point((int) Math.round(cx + d[0] / mpp), (int) Math.round(cy - d[1] / mpp));
    }

    /** Exact inverse of toScreenLocation before rounding: the LatLng under view pixel (x, y). */
    LatLng fromPixel(double x, double y) {
        MapStatus s = map.getMapStatus();
        double mpp = metresPerPixel(s.zoom);
        int cx = map.view.getWidth() / 2, cy = map.view.getHeight() / 2;
        double east = (x - cx) * mpp, north = (cy - y) * mpp;
        double lat = s.target.latitude + Math.toDegrees(north / EARTH_RADIUS);
        double lng = s.target.longitude
                + Math.toDegrees(east / (EARTH_RADIUS * Math.cos(Math.toRadians(s.target.latitude))));
        return new LatLng(lat, lng);
    }
}
