/*
 * Holds one coupon from the coupon lists as six text fields bound from server JSON, with unknown
 * keys ignored.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A coupon, bought with coins (value) and worth price.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponModel implements Serializable {

    private String id;
    private String name;
    /**
     * value and price are both text. Comparing a coupon's value with a coin balance needs parsing,
     * since "100".compareTo("99") is negative as strings.
     */
    private String value;
    private String price;
    /**
     * deadline and status are passed on as text; nothing here checks expiry.
     */
    private String deadline;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
