/*
 * Holds one won prize as the server's JSON gives it. Jackson fills each field through its setter
 * and takes the key from the accessor name, so setDead_line reads the key dead_line. Keys without
 * a setter are skipped because of ignoreUnknown, and absent keys leave their field null. Every
 * value, dates and coin counts included, is kept as raw text with no parsing or checks.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A prize the user won.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrizeModel implements Serializable {

    private String id;
    private String image;
    private String prize;
    private String status;
    private String dead_line;
    private String prize_storage;
    /**
     * Text, not a number: parse it before comparing it with a coin balance.
     */
    private String need_coins;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDead_line() {
        return dead_line;
    }

    public void setDead_line(String dead_line) {
        this.dead_line = dead_line;
    }

    public String getPrize_storage() {
        return prize_storage;
    }

    public void setPrize_storage(String prize_storage) {
        this.prize_storage = prize_storage;
    }

    public String getNeed_coins() {
        return need_coins;
    }

    public void setNeed_coins(String need_coins) {
        this.need_coins = need_coins;
    }
}
