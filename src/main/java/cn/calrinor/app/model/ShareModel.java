/*
 * Carries the pieces of one share as plain fields with accessors, filled either by the setters or
 * by Jackson, which ignores unknown keys. The fields have no access modifier, so classes in this
 * package can also read and write them directly, around the accessors.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * What a share sends: text, title, link and image, for ShareHelper.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareModel implements Serializable {

    String url;
    String title;
    String content;
    String shareStr;
    String imgUrl;
    String dialogTitle;
    /**
     * When Jackson reads this from JSON, the text must match the name of a ShareHelper.ShareType
     * constant; with Jackson's default settings an unmatched name fails the whole read.
     */
    ShareHelper.ShareType type;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareStr() {
        return shareStr;
    }

    public void setShareStr(String shareStr) {
        this.shareStr = shareStr;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public ShareHelper.ShareType getType() {
        return type;
    }

    public void setType(ShareHelper.ShareType type) {
        this.type = type;
    }
}
