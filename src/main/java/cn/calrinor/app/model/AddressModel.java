/*
 * Wraps a single address string bound from server JSON; unknown keys are ignored and a missing
 * address key leaves the field null.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A shipping address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressModel implements Serializable {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
