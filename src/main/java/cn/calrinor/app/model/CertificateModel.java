/*
 * Collects a technician's certification as flat text fields bound from server JSON; the same
 * object is also reachable as BusinessUser.signed_info. Images are held as strings, places appear
 * both as ids and as names, and vehicle fields sit beside the personal ones. Jackson fills each
 * field through the setter named after its JSON key, skips unknown keys and leaves absent ones
 * null. Java serialization works because every field is a String.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A technician's certification details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CertificateModel implements Serializable {

    private String id;
    /**
     * user_id is its own key; nothing here ties it to the BusinessUser that may hold this object.
     */
    private String user_id;
    private String real_name;
    private String personal_photo;
    /**
     * phone is text, so a leading "+" or leading zeros are kept as sent.
     */
    private String phone;
    private String company;
    private String position;
    private String employee_card_image;
    private String title;
    private String certificates_image;
    /**
     * Province and city each come as an id and a name under separate keys. They are set
     * independently, so updating one without the other leaves them out of step.
     */
    private String province_id;
    private String province;
    private String city_id;
    private String city;
    private String ccids;
    /**
     * number is text, so leading zeros survive: "007" stays "007", where an int field would lose
     * them.
     */
    private String number;
    private String about;
    /**
     * start_time is text; any duration derived from it needs parsing first.
     */
    private String start_time;
    private String vehicle_logo;
    private String vehicle_model;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getPersonal_photo() {
        return personal_photo;
    }

    public void setPersonal_photo(String personal_photo) {
        this.personal_photo = personal_photo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getEmployee_card_image() {
        return employee_card_image;
    }

    public void setEmployee_card_image(String employee_card_image) {
        this.employee_card_image = employee_card_image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCertificates_image() {
        return certificates_image;
    }

    public void setCertificates_image(String certificates_image) {
        this.certificates_image = certificates_image;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCcids() {
        return ccids;
    }

    public void setCcids(String ccids) {
        this.ccids = ccids;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public String getVehicle_logo() {
        return vehicle_logo;
    }

    public void setVehicle_logo(String vehicle_logo) {
        this.vehicle_logo = vehicle_logo;
    }

    public String getVehicle_model() {
        return vehicle_model;
    }

    public void setVehicle_model(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }
}
