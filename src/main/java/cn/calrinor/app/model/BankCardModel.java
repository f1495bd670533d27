/*
 * Holds the bound bank card as five text fields bound from server JSON, with unknown keys skipped.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The user's bound bank card: number, holder, ID number, branch area ("province,city,county") and branch name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BankCardModel implements Serializable {

    private String bank_card;
    private String realname;
    private String id_card;
    /**
     * One string for the whole branch area. A reader that needs the parts splits it on commas, so
     * "A,B,C" gives three parts. A missing key leaves it null, so check it before splitting.
     */
    private String circles;
    private String address;

    public String getBank_card() {
        return bank_card;
    }

    public void setBank_card(String bank_card) {
        this.bank_card = bank_card;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getCircles() {
        return circles;
    }

    public void setCircles(String circles) {
        this.circles = circles;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
