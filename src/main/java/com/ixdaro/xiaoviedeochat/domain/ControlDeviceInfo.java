package com.ixdaro.xiaoviedeochat.domain;

import java.io.Serializable;

/**
 * 小溪控制硬件对象
 */
public class ControlDeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String dev_guid;
	private String IP;
	private String PORT;
	private String logo;
	private String rId;
	private String tag;
	private String localIP;
	private String local_ssid;
	
	private String cumstomerId;
	
	private String md5;
	private String go;
	
	private float x_speed;
	private float y_speed;
	
	public String getDev_guid() {
		return dev_guid;
	}
	public void setDev_guid(String dev_guid) {
		this.dev_guid = dev_guid;
	}
	public String getIP() {
		return IP;
	}
	public void setIP(String iP) {
		IP = iP;
	}
	public String getPORT() {
		return PORT;
	}
	public void setPORT(String pORT) {
		PORT = pORT;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getGo() {
		return go;
	}
	public void setGo(String go) {
		this.go = go;
	}
	
	private String port;
	
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getrId() {
		return rId;
	}
	public void setrId(String rId) {
		this.rId = rId;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getLocalIP() {
		return localIP;
	}
	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}
	public float getX_speed() {
		return x_speed;
	}
	public void setX_speed(float x_speed) {
		this.x_speed = x_speed;
	}
	public float getY_speed() {
		return y_speed;
	}
	public void setY_speed(float y_speed) {
		this.y_speed = y_speed;
	}
	public String getLocalSSID() {
		return local_ssid;
	}
	public void setLocalSSID(String local_ssid) {
		this.local_ssid = local_ssid;
	}
	@Override
	public String toString() {
		return "ControlDeviceInfo [dev_guid=" + dev_guid + ", IP=" + IP
				+ ", PORT=" + PORT + ", logo=" + logo + ", rId=" + rId
				+ ", tag=" + tag + ", localIP=" + localIP + ", local_ssid="
				+ local_ssid + ", md5=" + md5 + ", go=" + go + ", x_speed="
				+ x_speed + ", y_speed=" + y_speed + ", port=" + port + "]";
	}
	public String getCumstomerId() {
		return cumstomerId;
	}
	public void setCumstomerId(String cumstomerId) {
		this.cumstomerId = cumstomerId;
	}
	
	
	
}
