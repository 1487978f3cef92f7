// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom, made by MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final LatLng target;     // new centre, or null to keep it
    private final float zoom;        // new zoom, or NaN to keep it
    private final float zoomBy;      // added to the zoom
    private final LatLngBounds bounds;
    private final int width, height;

    MapStatusUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    /** The status after this update (zoom not yet clamped). */
    MapStatus applyTo(MapStatus s) {
        if (bounds != null) {
            if (bounds.northeast == null || bounds.southwest == null) return s;
            LatLng ne = bounds.northeast, sw = bounds.southwest;
            LatLng centre = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
            if (width <= 0 || height <= 0) return new MapStatus(centre, s.zoom);
            double[] d = Projection.offsetMetres(centre, ne);
            double mpp = Math.max(2 * Math.abs(d[0]) / width, 2 * Math.abs(d[1]) / height);
            float z = mpp > 0 ? (float) (18 - Math.log(mpp) / Math.log(2)) : Float.MAX_VALUE;
            return new MapStatus(centre, z);
        }
        LatLng t = target != null ? target : s.target;
        float z = Float.isNaN(zoom) ? s.zoom : zoom;
        return new MapStatus(t, z + zoomBy);
    }
}
