/*
 * Binds one letter group from server JSON: the letter plus an "array" list that Jackson turns into
 * CityModel objects.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The opened cities whose names start with one letter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CityModelForGroup implements Serializable {

    private String letter;
    /**
     * Null when the key is missing. Serializing this object needs a serializable list here, and
     * the ArrayList Jackson builds by default is one.
     */
    private List<CityModel> array;

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public List<CityModel> getArray() {
        return array;
    }

    public void setArray(List<CityModel> array) {
        this.array = array;
    }
}
