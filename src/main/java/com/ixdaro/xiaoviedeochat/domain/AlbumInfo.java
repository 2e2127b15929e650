package com.ixdaro.xiaoviedeochat.domain;

import java.io.Serializable;
import java.util.List;

public class AlbumInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String albumName;
	private String albumCount;
	private String created;
	private String customerId;
	private String albumCover;
	private String deviceId;
	private String lastmodify;
	private String date;
	
	
	private String picDesc; // 照片的备注

	private String gpsTag;
	
	private int albumId;
	private int pictureId;
	
	private List<PhotoInfo> albumSource;
	
	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumCount() {
		return albumCount;
	}

	public void setAlbumCount(String albumCount) {
		this.albumCount = albumCount;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getAlbumCover() {
		return albumCover;
	}

	public void setAlbumCover(String albumCover) {
		this.albumCover = albumCover;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getLastmodify() {
		return lastmodify;
	}

	public void setLastmodify(String lastmodify) {
		this.lastmodify = lastmodify;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<PhotoInfo> getAlbumSource() {
		return albumSource;
	}

	public void setAlbumSource(List<PhotoInfo> albumSource) {
		this.albumSource = albumSource;
	}

	public int getPictureId() {
		return pictureId;
	}

	public void setPictureId(int pictureId) {
		this.pictureId = pictureId;
	}

	public String getPicDesc() {
		return picDesc;
	}

	public void setPicDesc(String picDesc) {
		this.picDesc = picDesc;
	}

	public String getGpsTag() {
		return gpsTag;
	}

	public void setGpsTag(String gpsTag) {
		this.gpsTag = gpsTag;
	}

	public AlbumInfo(int album_id, String album_name) {
		this.albumId = album_id;
		this.albumName = album_name;
	}

	@Override
	public String toString() {
		return "AlbumInfo [albumId=" + albumId + ", pictureId=" + pictureId
				+ ", albumName=" + albumName + ", albumCount=" + albumCount
				+ ", created=" + created + ", customerId=" + customerId
				+ ", albumCover=" + albumCover + ", deviceId=" + deviceId
				+ ", lastmodify=" + lastmodify + ", date=" + date
				+ ", picDesc=" + picDesc +", gpsTag=" + gpsTag+ ", albumSource=" + albumSource + "]";
	}
	 
	
	
}
