/*
 * Three text fields bound from server JSON, with other keys ignored; status, time and amount stay
 * as sent.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 一条提现记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CashRecordsModel implements Serializable {

    private String status;
    private String b_time;
    /**
     * price is text, so a total over several records needs parsing, e.g. new BigDecimal(price),
     * before adding.
     */
    private String price;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getB_time() {
        return b_time;
    }

    public void setB_time(String b_time) {
        this.b_time = b_time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
