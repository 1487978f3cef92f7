// Stand-in for the Baidu search SDK's GeoCoder: reverse-geocodes to the nearest place of the bundled
// place list within the option's radius (else RESULT_NOT_FOUND), answered on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() { }

    public static GeoCoder newInstance() { return new GeoCoder(); }
    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) { this.listener = listener; }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) return false;
        PlaceList.Place nearest = null;
        double best = option.radius;
        // Instead of querying Baidu's online service, this walks the bundled place list; because
        // of the <= test, a later place at the same smallest distance replaces an earlier one.
        for (PlaceList.Place p : PlaceList.all()) {
            if (p.pt == null) continue;
            double d = DistanceUtil.getDistance(option.location, p.pt);
            if (d <= best) {
                nearest = p;
                best = d;
            }
        }
        final ReverseGeoCodeResult result;
        if (nearest == null) {
            result = new ReverseGeoCodeResult(null, null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            ReverseGeoCodeResult.AddressComponent a = new ReverseGeoCodeResult.AddressComponent();
            a.province = nearest.province;
            a.city = nearest.city;
            a.district = nearest.district;
            a.street = nearest.street;
            result = new ReverseGeoCodeResult(a, nearest.name + "附近");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() { destroyed = true; listener = null; }
}
