// Stand-in for the Baidu map SDK's SpatialRelationUtil: point-in-polygon and point-in-circle tests.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class SpatialRelationUtil {
    private SpatialRelationUtil() { }

    /** Ray casting in the longitude/latitude plane; false for null input or fewer than 3 points. */
    public static boolean isPolygonContainsPoint(List<LatLng> polygon, LatLng point) {
        if (polygon == null || point == null || polygon.size() < 3) return false;
        boolean inside = false;
        int n = polygon.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            LatLng a = polygon.get(i), b = polygon.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)) {
                double lngAtLat = a.longitude + (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude);
                if (point.longitude < lngAtLat) inside = !inside;
            }
        }
        return inside;
    }

    /** True when the point lies within radius metres of the centre (inclusive). */
    public static boolean isCircleContainsPoint(LatLng centre, int radius, LatLng point) {
        if (centre == null || point == null) return false;
        return DistanceUtil.getDistance(centre, point) <= radius;
    }
}
