// Stand-in for the Baidu map SDK's MarkerOptions: builder for a Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean draggable;
    private float alpha = 1f, anchorX = 0.5f, anchorY = 1f; // stored only

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions alpha(float alpha) { this.alpha = alpha; return this; }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    /**
     * Alpha and anchor are dropped here, unlike the Baidu SDK, where they set the marker's
     * transparency and anchor point.
     */
    @Override
    Overlay createOverlay() { return new Marker(position, icon, draggable); }
}
