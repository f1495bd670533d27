/*
 * Binds one city entry from server JSON; CityModelForGroup holds lists of these under one letter.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An opened (served) city: its city code and name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CityModel implements Serializable {

    /**
     * city_id is text, so lookups compare strings with equals.
     */
    private String city_id;
    private String city_name;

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
}
