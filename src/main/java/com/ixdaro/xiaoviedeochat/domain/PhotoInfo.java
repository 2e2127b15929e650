/*
 * Serializable record of one album photo. The server fields id, pictureId and url sit beside the
 * customer, album and local file path that the constructor takes. url can be set afterwards, and
 * toString prints every field.
 */
package com.ixdaro.xiaoviedeochat.domain;

import java.io.Serializable;

/**
 * 相册中的一张照片；customerId、albumId、localPath 为上传前的本地信息
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id; // 照片 id
	private int pictureId; // 所属照片动态的 id
	private String url;

	private String customerId;
	private String albumId;
	private String localPath;

	/**
	 * id and pictureId stay 0 here; the constructor fills only the local details.
	 */
	public PhotoInfo(String customerId, String albumId, String localPath) {
		this.customerId = customerId;
		this.albumId = albumId;
		this.localPath = localPath;
	}

	public int getId() {
		return id;
	}

	public int getPictureId() {
		return pictureId;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Lets the address be added once it is known, since the constructor does not take it.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalPath() {
		return localPath;
	}

	@Override
	public String toString() {
		return "PhotoInfo [id=" + id + ", pictureId=" + pictureId + ", url="
				+ url + ", customerId=" + customerId + ", albumId=" + albumId
				+ ", localPath=" + localPath + "]";
	}

}
