/*
 * Represents one post or reply from the circle lists as bound from server JSON, with the author
 * nested as a BusinessUser under "user_info". Counters and flags such as replay_num, praise and
 * praise_status are text, so a screen that updates them after a like must parse the string, change
 * the value and write it back. user_id and user_type sit beside the nested author and are filled
 * separately.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A circle post or a reply to one, with its author.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CircleModel implements Serializable {

    private String id;
    private String user_id;
    private String user_type;
    private BusinessUser user_info;
    private String content;
    /**
     * images is a single string however many pictures a post has; a missing key leaves it null.
     */
    private String images;
    private String location;
    private String add_time;
    private String replay_num;
    /**
     * A text count. Adding one like takes Integer.parseInt(praise) + 1 and passes the result to
     * setPraise, so "4" becomes "5". A null or non-numeric value makes parseInt throw.
     */
    private String praise;
    private String praise_status;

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

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public BusinessUser getUser_info() {
        return user_info;
    }

    public void setUser_info(BusinessUser user_info) {
        this.user_info = user_info;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getReplay_num() {
        return replay_num;
    }

    public void setReplay_num(String replay_num) {
        this.replay_num = replay_num;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getPraise_status() {
        return praise_status;
    }

    public void setPraise_status(String praise_status) {
        this.praise_status = praise_status;
    }
}
