package com.ixdaro.xiaoviedeochat.domain;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String IS_ADMIN = "1";
	public static final String IS_NO_ADMIN = "0";
	private float battery;
	
	private String phone;  //设备的手机号
	private String ca_type; // 设备类型
	private String customerId;
	private String dev_guid;
	private String name; // 硬件名称
	private String logo;
	private String bindCode;
	private String qavsd_sig;
	public String getBindCode() {
		return bindCode;
	}
	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}
	private String email;

	
	//自动摄像相关信息
	private String autopickup;  //自动摄像
	private String autoLocker;  //自动锁屏
	private String chat_time; // 时长
	private String total_time; // 已用时长
	private String call_status;
	private String isAdmin; //是否是管理员   "0":否   "1":是
	
	// 局域网相关IP地址
	
	private String ip;
	private String localIp;
	
	
	private String local_ssid; // 局域网内的wifi信息
	
	private ControlDeviceInfo localControlInfo;
	public String getIsAdmin() {
		return isAdmin;
	}
	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}
	public String getLocal_ssid() {
		return local_ssid;
	}
	public void setLocal_ssid(String local_ssid) {
		this.local_ssid = local_ssid;
	}
	public float getBattery() {
		return battery;
	}
	public void setBattery(float battery) {
		this.battery = battery;
	}
	public String getCa_type() {
		return ca_type;
	}
	public void setCa_type(String ca_type) {
		this.ca_type = ca_type;
	}
	
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getDev_guid() {
		return dev_guid;
	}
	public void setDev_guid(String dev_guid) {
		this.dev_guid = dev_guid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getAutopickup() {
		return autopickup;
	}
	public void setAutopickup(String autopickup) {
		this.autopickup = autopickup;
	}
	
	public String getChat_time() {
		return chat_time;
	}
	public void setChat_time(String chat_time) {
		this.chat_time = chat_time;
	}
	public String getTotal_time() {
		return total_time;
	}
	public void setTotal_time(String total_time) {
		this.total_time = total_time;
	}
	public String getCall_status() {
		return call_status;
	}
	public void setCall_status(String call_status) {
		this.call_status = call_status;
	}
	public ControlDeviceInfo getLocalControlInfo() {
		return localControlInfo;
	}
	public void setLocalControlInfo(ControlDeviceInfo localControlInfo) {
		this.localControlInfo = localControlInfo;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getLocalIp() {
		return localIp;
	}
	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}
	public String getLocalSSID() {
		return local_ssid;
	}
	public void setLocalSSID(String local_ssid) {
		this.local_ssid = local_ssid;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getQavsd_sig() {
		return qavsd_sig;
	}
	public void setQavsd_sig(String qavsd_sig) {
		this.qavsd_sig = qavsd_sig;
	}
	
	
	
	public String getAutoLocker() {
		return autoLocker;
	}
	public void setAutoLocker(String autoLocker) {
		this.autoLocker = autoLocker;
	}
	@Override
	public String toString() {
		return "DeviceInfo [battery=" + battery + ", ca_type=" + ca_type
				+ ", customerId=" + customerId + ", dev_guid=" + dev_guid
				+ ", name=" + name + ", logo=" + logo + ", bindCode="
				+ bindCode + ", qavsd_sig=" + qavsd_sig + ", email=" + email
				+ ", phone=" + phone + ", autopickup=" + autopickup
				+ ", autoLocker=" + autoLocker + ", chat_time=" + chat_time
				+ ", total_time=" + total_time + ", call_status=" + call_status
				+ ", isAdmin=" + isAdmin + ", ip=" + ip + ", localIp="
				+ localIp + ", local_ssid=" + local_ssid
				+ ", localControlInfo=" + localControlInfo + "]";
	}
	
 
	
	
	
	
}
