/* Stand-in for the AMap location SDK: one reported location; error code 12 when no city is set. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final String city;
    private final String cityCode;
    private final AMapLocException exception;

    AMapLocation(String city, String cityCode) {
        super("lbs");
        this.city = city;
        this.cityCode = cityCode;
        exception = new AMapLocException(city.isEmpty() || cityCode.isEmpty() ? 12 : 0);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return "";
    }

    public String getStreet() {
        return "";
    }
}
