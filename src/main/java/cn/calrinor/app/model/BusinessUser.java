/*
 * Describes a user as embedded in other server objects, such as the "user" of AskModel and the
 * "user_info" of CircleModel, with Jackson filling it from nested JSON. Profile fields are text;
 * signed_info nests a CertificateModel, so a user and its certification arrive in one object. Both
 * classes are Serializable, so a whole user can be serialized together.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Another user as lists, questions, posts and profiles show them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BusinessUser implements Serializable {

    private String user_name;
    private String user_type;
    private String user_diff;
    private String avatar;
    private String personal_photo;
    private String gender;
    private String slogan;
    /**
     * level is text, so "10" and "9" compare as strings unless parsed.
     */
    private String level;
    /**
     * Null whenever the JSON has no signed_info key, so check for null before reading it.
     */
    private CertificateModel signed_info;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getUser_diff() {
        return user_diff;
    }

    public void setUser_diff(String user_diff) {
        this.user_diff = user_diff;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPersonal_photo() {
        return personal_photo;
    }

    public void setPersonal_photo(String personal_photo) {
        this.personal_photo = personal_photo;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public CertificateModel getSigned_info() {
        return signed_info;
    }

    public void setSigned_info(CertificateModel signed_info) {
        this.signed_info = signed_info;
    }
}
