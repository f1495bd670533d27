/*
 * Stand-in for the AMap location SDK (a device positioning service that can't be had here): a
 * request reports one location whose city and city code come from the system properties
 * calrinor.city and calrinor.city_code, or an error code when they are unset.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        final String city = System.getProperty("calrinor.city", "");
        final String cityCode = System.getProperty("calrinor.city_code", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onLocationChanged(new AMapLocation(city, cityCode));
            }
        });
    }

    public void setGpsEnable(boolean enable) {
    }
}
