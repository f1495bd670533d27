/*
 * Holds one launch advertisement as bound from server JSON; Jackson fills the three text fields
 * through the setters and skips any other keys.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A launch advertisement: its image, its page and the page's title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdModel implements Serializable {

    private String image;
    /**
     * A key missing from the JSON leaves its field null, so a reader must handle a null url or
     * title.
     */
    private String url;
    private String title;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
