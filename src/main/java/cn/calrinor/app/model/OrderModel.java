/*
 * Binds one order from server JSON into seventeen text fields: the service it is for, the vehicle
 * and contact, times, price and status. Jackson sets each field through the setter named after its
 * key, such as "image_1" through setImage_1, and ignores keys it does not know. Because every
 * field is a String, status and other codes are compared as text, and whoever uses amounts or
 * times must parse them.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 一个订单：服务、车主、地址、时间和状态（-1已取消 0已付款 1已完成 2未付款 3已完成）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderModel implements Serializable {

    private String id;
    private String title;
    /**
     * service_id links to a service only by value; no service object is nested here.
     */
    private String service_id;
    private String service_name;
    private String service_type;
    private String image_1;
    /**
     * price stays as sent; use BigDecimal rather than double when summing, so "0.10" added ten
     * times gives exactly "1.00".
     */
    private String price;
    /**
     * service_time and order_time come under two separate keys; nothing here orders or checks
     * them.
     */
    private String service_time;
    private String order_time;
    private String phone;
    private String address;
    private String vehicle_name;
    private String color;
    private String order_name;
    private String order_type;
    private String appraise;
    /**
     * status is a string, so checks read like "-1".equals(status). A null status from a missing
     * key matches none of them, and Integer.parseInt would throw on it.
     */
    private String status;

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

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_type() {
        return service_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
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

    public String getService_time() {
        return service_time;
    }

    public void setService_time(String service_time) {
        this.service_time = service_time;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getAppraise() {
        return appraise;
    }

    public void setAppraise(String appraise) {
        this.appraise = appraise;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
