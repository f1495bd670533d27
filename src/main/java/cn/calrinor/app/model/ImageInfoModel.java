/*
 * Carries an image's URL, position index, height and width as public fields; toString prints them
 * under upload-message labels for logging.
 */
package cn.calrinor.app.model;

import java.io.Serializable;

/**
 * 照片信息
 */
public class ImageInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url;

	public int index;

	public float height;
	public float width;

	public ImageInfoModel() {

	}

	public ImageInfoModel(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "ImageUploadSuccessMessage [index=" + index + ", pic_url=" + this.url + ", pic_height=" + height
				+ ", pic_width=" + width + "]";
	}

}
