/*
 * Holds a user record as the server's JSON gives it, filled by Jackson through the setters with
 * unknown keys ignored. Every field is text except signed_info, which Jackson reads as a nested
 * CertificateModel object; absent keys leave their fields null. Because User is Serializable, Java
 * serialization can write it out, and that also writes the nested CertificateModel.
 */
package cn.calrinor.app.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import cn.calrinor.app.model.CertificateModel;

import java.io.Serializable;

/**
 * A user as the server describes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {

    private String id;
    private String user_name;
    private String gender;
    private String level;
    private String avatar;
    private String phone;
    private String user_diff;
    private String charges;
    private String slogan;
    private String audit_status;
    /**
     * coins is text: parse it before any arithmetic or comparison, and expect null when the server
     * leaves it out.
     */
    private String coins;
    private String user_type;
    /**
     * is_bind_card is a String, not a boolean, so a check must compare it with the exact text the
     * server sends.
     */
    private String is_bind_card;
    /**
     * The registration time stays as the server's text; no date parsing happens here.
     */
    private String reg_time;
    /**
     * Java serialization of a User whose signed_info is not null throws NotSerializableException
     * unless CertificateModel is itself Serializable; a null signed_info is written without
     * trouble.
     */
    private CertificateModel signed_info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUser_diff() {
        return user_diff;
    }

    public void setUser_diff(String user_diff) {
        this.user_diff = user_diff;
    }

    public String getCharges() {
        return charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getAudit_status() {
        return audit_status;
    }

    public void setAudit_status(String audit_status) {
        this.audit_status = audit_status;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getIs_bind_card() {
        return is_bind_card;
    }

    public void setIs_bind_card(String is_bind_card) {
        this.is_bind_card = is_bind_card;
    }

    public String getReg_time() {
        return reg_time;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public CertificateModel getSigned_info() {
        return signed_info;
    }

    public void setSigned_info(CertificateModel signed_info) {
        this.signed_info = signed_info;
    }
}
