/*
 * Groups device pictures into one album record: a text id and name, a picture count and a cover
 * ImageInfo, all set after construction.
 */
package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An album of device pictures (a MediaStore bucket): its id, name, picture count and cover picture.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoverInfo implements Serializable {

    private String id;
    private String name;
    /**
     * size is an int, so a missing JSON key leaves it 0 rather than null.
     */
    private int size;
    /**
     * Null until set; ImageInfo is Serializable, so the whole album can be serialized.
     */
    private ImageInfo imageInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }
}
