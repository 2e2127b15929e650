/*
 * Plain holder of a new version's name, code, forced flag, download address and update hint, with
 * id as the key of the stored row. A forced flag equal to FORCED marks the update as compulsory.
 * The strings are compared as text, so a value such as " 1" does not count.
 */
package com.ixdaro.xiaoviedeochat.domain;

/**
 * 新版本信息，用 DbUtils 存在本地数据库中（id 为主键）
 */
public class VersionInfo {

	/** is_forced 为此值时强制更新 */
	public static final String FORCED = "1";

	private int id;
	private String versionName;
	private String versionCode;
	private String isForced;
	private String downloadUrl;
	private String updateHint;

	/**
	 * The empty constructor lets the database layer create instances.
	 */
	public VersionInfo() {
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getIsForced() {
		return isForced;
	}

	public void setIsForced(String isForced) {
		this.isForced = isForced;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateHint() {
		return updateHint;
	}

	public void setUpdateHint(String updateHint) {
		this.updateHint = updateHint;
	}

}
