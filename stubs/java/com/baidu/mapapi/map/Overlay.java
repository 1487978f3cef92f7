// Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap that can be removed from it.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map; // the map holding this overlay, null once removed

    public void remove() {
        if (map != null) map.overlays.remove(this);
        map = null;
    }
}
