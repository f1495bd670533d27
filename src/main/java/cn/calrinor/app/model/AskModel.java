/*
 * Carries one question as the server sends it, including the asker as a nested BusinessUser that
 * Jackson builds from the "user" key. Every other field is plain text, so counts, amounts and
 * times need parsing before arithmetic or ordering. Java serialization of the whole question works
 * because BusinessUser and the CertificateModel inside it are Serializable too.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A question of the questions and answers, with its asker.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AskModel implements Serializable {

    private String id;
    /**
     * user_id is a separate key from the nested user object; the two are filled independently and
     * nothing here checks that they agree.
     */
    private String user_id;
    private BusinessUser user;
    private String content;
    private String image;
    private String charge;
    private String ask_type;
    private String accept_answer;
    private String create_time;
    /**
     * Text, not a number: as strings "10" sorts before "9", so parse the value before comparing.
     */
    private String answer_number;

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

    public BusinessUser getUser() {
        return user;
    }

    public void setUser(BusinessUser user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getAsk_type() {
        return ask_type;
    }

    public void setAsk_type(String ask_type) {
        this.ask_type = ask_type;
    }

    public String getAccept_answer() {
        return accept_answer;
    }

    public void setAccept_answer(String accept_answer) {
        this.accept_answer = accept_answer;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getAnswer_number() {
        return answer_number;
    }

    public void setAnswer_number(String answer_number) {
        this.answer_number = answer_number;
    }
}
