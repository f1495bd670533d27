/*
 * Binds one bill entry from server JSON; all four fields are text, and unknown keys are ignored.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One charge record of the silver bill; type "1" is income.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BillModel implements Serializable {

    private String reason;
    private String log_time;
    /**
     * Compared as a string, so the check is "1".equals(type). That check also stays false when the
     * key is missing and type is null.
     */
    private String type;
    /**
     * Text as sent; parse it before any sum.
     */
    private String charge_change;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getLog_time() {
        return log_time;
    }

    public void setLog_time(String log_time) {
        this.log_time = log_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCharge_change() {
        return charge_change;
    }

    public void setCharge_change(String charge_change) {
        this.charge_change = charge_change;
    }
}
