// Stand-in for the Baidu map SDK's AreaUtil: polygon area in square metres.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class AreaUtil {
    private AreaUtil() { }

    /**
     * Area of the polygon in m², from a cylindrical equal-area projection whose standard parallel
     * runs through the first vertex (x = R cos(lat0) dLng, y = R (sin lat - sin lat0) / cos lat0),
     * followed by the shoelace formula. Fewer than three points give 0.
     */
    public static double calculateArea(List<LatLng> points) {
        if (points == null || points.size() < 3) return 0;
        double r = DistanceUtil.EARTH_RADIUS;
        LatLng o = points.get(0);
        double lat0 = Math.toRadians(o.latitude), cos0 = Math.cos(lat0), sin0 = Math.sin(lat0);
        int n = points.size();
        double[] x = new double[n], y = new double[n];
        for (int i = 0; i < n; i++) {
            LatLng p = points.get(i);
            double dl = Math.toRadians(p.longitude - o.longitude);
            if (dl > Math.PI) dl -= 2 * Math.PI;
            if (dl < -Math.PI) dl += 2 * Math.PI;
            x[i] = r * cos0 * dl;
            y[i] = r * (Math.sin(Math.toRadians(p.latitude)) - sin0) / cos0;
        }
        double sum = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            sum += x[i] * y[j] - x[j] * y[i];
        }
        return Math.abs(sum) / 2;
    }
}
