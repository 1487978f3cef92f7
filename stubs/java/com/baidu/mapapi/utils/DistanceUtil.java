// Stand-in for the Baidu map SDK's DistanceUtil: great-circle distance on a sphere of radius 6371000 m.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public final class DistanceUtil {
    static final double EARTH_RADIUS = 6371000.0;

    private DistanceUtil() { }

    /** Haversine distance in metres; -1 if either point is null. */
    public static double getDistance(LatLng a, LatLng b) {
        if (a == null || b == null) return -1;
        double p1 = Math.toRadians(a.latitude), p2 = Math.toRadians(b.latitude);
        double dp = p2 - p1, dl = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
