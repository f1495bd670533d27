/*
 * Holds one service entry that Jackson reads from JSON. Each key maps to the field of the same
 * name through its setter, unknown keys are ignored and missing ones stay null. All values, the
 * price among them, are kept as the server's text.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 技师的一项服务
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TechServeModel implements Serializable {

    private String id;
    private String title;
    private String image_1;
    /**
     * Text, so arithmetic needs a parse, which throws on null, blank or non-numeric values.
     */
    private String price;
    private String description;
    private String order_number;
    /**
     * istostore and isvisit are Strings, not booleans, so a test must compare them with the exact
     * text the server sends.
     */
    private String istostore;
    private String isvisit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage_1() {
        return image_1;
    }

    public void setImage_1(String image_1) {
        this.image_1 = image_1;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getIstostore() {
        return istostore;
    }

    public void setIstostore(String istostore) {
        this.istostore = istostore;
    }

    public String getIsvisit() {
        return isvisit;
    }

    public void setIsvisit(String isvisit) {
        this.isvisit = isvisit;
    }
}
