// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: wraps a Bitmap as a BitmapDescriptor.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() { }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) { return new BitmapDescriptor(bitmap); }
}
