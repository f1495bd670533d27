/*
 * Binds the four engineer fields from server JSON as text, skipping other keys. CertificateModel
 * has fields with the same four names, but the two classes share no code.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A technician's engineer details on his public profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineerModel implements Serializable {

    private String personal_photo;
    private String position;
    private String about;
    /**
     * start_time is text as sent; parse it before computing years of work or any other span.
     */
    private String start_time;

    public String getPersonal_photo() {
        return personal_photo;
    }

    public void setPersonal_photo(String personal_photo) {
        this.personal_photo = personal_photo;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
