/*
 * Serves two server lists with one shape: gift entries of the mall and rows of the exchange
 * records. Jackson fills only the keys each list sends and leaves the rest null, so code reading a
 * row must not assume every field is set.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A gift of the mall, bought with silver; also a row of the exchange records.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MallModel implements Serializable {

    private String id;
    /**
     * price is text, so checking it against a silver balance needs parsing first, e.g.
     * Integer.parseInt("120") > 100.
     */
    private String price;
    private String image;
    private String gift_title;
    private String description;
    /**
     * gift_number is text, so zero-padded values keep their padding.
     */
    private String gift_number;
    private String status;
    private String exchange_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGift_title() {
        return gift_title;
    }

    public void setGift_title(String gift_title) {
        this.gift_title = gift_title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGift_number() {
        return gift_number;
    }

    public void setGift_number(String gift_number) {
        this.gift_number = gift_number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExchange_time() {
        return exchange_time;
    }

    public void setExchange_time(String exchange_time) {
        this.exchange_time = exchange_time;
    }
}
