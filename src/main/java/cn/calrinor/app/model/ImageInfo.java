package cn.calrinor.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A picture on the device (a MediaStore row): id 0 and no data is the picker's add tile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageInfo implements Serializable {

    private long id;
    private String data;
    private boolean selected;
    private int position;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The same picture: equal ids (copies made through a Bundle stay equal). */
    @Override
    public boolean equals(Object other) {
        return other instanceof ImageInfo && ((ImageInfo) other).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "ImageInfo{id=" + id + ", data=" + data + ", selected=" + selected + ", position=" + position + "}";
    }
}
