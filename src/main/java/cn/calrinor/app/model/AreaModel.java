/*
 * Binds one entry of a province, city or county list from server JSON into a single shape with
 * three id/name pairs. Jackson maps each key, such as "city_id", through the matching getter and
 * setter, ignores other keys, and leaves as null any pair the JSON lacks.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A province, city or county (region) of the area pickers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AreaModel implements Serializable {

    /**
     * Ids are kept as text, so they are compared with equals: "01" and "1" count as different ids.
     */
    private String province_id;
    private String province_name;
    private String city_id;
    private String city_name;
    private String region_id;
    private String region_name;

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }
}
