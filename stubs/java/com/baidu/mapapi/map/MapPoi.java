// Stand-in for the Baidu map SDK's MapPoi: a point of interest tapped on the map (the stand-in never produces one).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {
    private final LatLng position;

    public MapPoi(LatLng position) { this.position = position; }
    public LatLng getPosition() { return position; }
}
