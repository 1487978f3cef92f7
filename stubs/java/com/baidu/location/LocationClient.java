// Stand-in for the Baidu location SDK's LocationClient: after start() it reports Android's newest
// last-known location (GPS, network or passive provider) once to the registered listeners, posted
// on the main thread; it reports nothing when there is none or permission is missing.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) { this.context = context; }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public LocationClientOption getLocOption() { return option; }
    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void start() {
        started = true;
        Location newest = lastKnownLocation();
        if (newest == null) return;
        final BDLocation fix = new BDLocation();
        fix.setLatitude(newest.getLatitude());
        fix.setLongitude(newest.getLongitude());
        fix.setRadius(newest.getAccuracy());
        fix.setDirection(newest.getBearing());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(fix);
            }
        });
    }

    public void stop() { started = false; }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location newest = null;
        for (String provider : PROVIDERS) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: nothing from this one
            }
        }
        return newest;
    }
}
