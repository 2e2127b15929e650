/*
 * Keeps the signed-in user's account data and the currently selected device in one process-wide
 * singleton backed by the private "UserInfo" SharedPreferences file. Most String properties are
 * read lazily: a getter loads the stored value the first time its field is null and returns the
 * cached field afterwards, while the matching setter updates both the field and the stored value.
 * The password is kept in storage only in DesUtil-encrypted form and is decrypted on each read.
 * The DeviceInfo and AgreementInfo objects live only in memory and are lost when the process ends.
 * clearAll wipes storage and every cache together.
 */
package com.ixdaro.xiaoviedeochat.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.domain.AgreementInfo;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.utils.DesUtil;

import java.util.Random;

/**
 * 用户信息管理类
 * 
 */

public class AccountInfoManager {

	/**
	 * Declared volatile so the double-checked locking in getInstance never lets another thread see
	 * a partly built instance.
	 */
	private static volatile AccountInfoManager mInfoMaganer = null;
	/**
	 * This runs when the singleton is constructed, so the application context must already be
	 * available at the first getInstance call.
	 */
	private final Context mContext = MyApplication.getAppContext();
	private final SharedPreferences mPrefs = mContext.getSharedPreferences(
			"UserInfo", Context.MODE_PRIVATE);

	/**
	 * For each String field, null means "not loaded yet"; once a getter has read the stored value
	 * (default ""), that value is served from the field until a setter or clearAll changes it.
	 */
	private String qavsd_sig;
	private String roomId;
	private String customerId;
	private String account;
	private String password;
	private String phone;
	private String email;
	private String name;
	private String logo;
	private String cookie;
	private AgreementInfo unlockInfo;
	private String temppass;

	/**
	 * This field, like unlockInfo, is never written to preferences, so it is null again after a
	 * restart.
	 */
	private DeviceInfo currentDeviceInfo;
	private String currentDeviceLogo;
	private String currentDeviceId;
	private String currentDeviceCustomerId;
	private String currentDeviceGuid;
	private String currentIsAdmin;

	private String tempAccount;

	public String getCurrentIsAdmin() {
		if (currentIsAdmin == null) {
			currentIsAdmin = mPrefs
					.getString("currentIsAdmin", "");
		}
		return currentIsAdmin;
	}

	public void setCurrentIsAdmin(String currentIsAdmin) {
		// In this style of setter a null argument is ignored and the previous value is kept;
		// commit writes synchronously and its boolean result is not checked.
		if (currentIsAdmin != null) {
			this.currentIsAdmin = currentIsAdmin;
			mPrefs.edit().putString("currentIsAdmin", currentIsAdmin)
					.commit();
		}
	}

	public String getCurrentDeviceLogo() {
		if (currentDeviceLogo == null) {
			currentDeviceLogo = mPrefs
					.getString("currentDeviceLogo", "");
		}
		return currentDeviceLogo;
	}

	public void setCurrentDeviceLogo(String currentDeviceLogo) {
		if (currentDeviceLogo != null) {
			this.currentDeviceLogo = currentDeviceLogo;
			mPrefs.edit().putString("currentDeviceLogo", currentDeviceLogo)
					.commit();
		}
	}

	public String getTemppass() {
		if (temppass == null) {
			temppass = mPrefs
					.getString("temppass", "");
		}
		return temppass;
	}

	public void setTemppass(String temppass) {
		// Unlike the null-ignoring setters, these normalise both null and "" to "" and store it,
		// so passing null clears the value.
		if (TextUtils.isEmpty(temppass)) {
			temppass = "";
		}
		this.temppass = temppass;
		mPrefs.edit().putString("temppass", temppass).commit();
	}

	public String getCurrentDeviceGuid() {
		if (currentDeviceGuid == null) {
			currentDeviceGuid = mPrefs.getString("currentDeviceGuid", "");
		}
		return currentDeviceGuid;
	}

	public void setCurrentDeviceGuid(String currentDeviceGuid) {
		if (TextUtils.isEmpty(currentDeviceGuid)) {
			currentDeviceGuid = "";
		}
		this.currentDeviceGuid = currentDeviceGuid;
		mPrefs.edit().putString("currentDeviceGuid", currentDeviceGuid)
				.commit();
	}

	public String getCurrentDeviceId() {
		if (currentDeviceId == null) {
			currentDeviceId = mPrefs.getString("currentDeviceId", "");
		}
		return currentDeviceId;
	}

	public void setCurrentDeviceId(String currentDeviceId) {
		if (TextUtils.isEmpty(currentDeviceId)) {
			currentDeviceId = "";
		}
		this.currentDeviceId = currentDeviceId;
		mPrefs.edit().putString("currentDeviceId", currentDeviceId).commit();
	}

	public String getCurrentDeviceCustomerId() {
		if (currentDeviceCustomerId == null) {
			currentDeviceCustomerId = mPrefs.getString(
					"currentDeviceCustomerId", "");
		}
		return currentDeviceCustomerId;
	}

	public void setCurrentDeviceCustomerId(String currentDeviceCustomerId) {
		if (TextUtils.isEmpty(currentDeviceCustomerId)) {
			currentDeviceCustomerId = "";
		}
		this.currentDeviceCustomerId = currentDeviceCustomerId;
		mPrefs.edit()
				.putString("currentDeviceCustomerId", currentDeviceCustomerId)
				.commit();
	}

	public String getTempAccount() {
		if (tempAccount == null) {
			// The preference key is lowercase "tempaccount", not the field's name.
			tempAccount = mPrefs.getString(
					"tempaccount", "");
		}
		return tempAccount;
	}

	public void setTempAccount(String tempAccount) {
		if (tempAccount != null) {
			this.tempAccount = tempAccount;
			mPrefs.edit().putString("tempaccount", tempAccount).commit();
		}
	}

	public String getCustomerId() {
		if (customerId == null) {
			customerId = mPrefs.getString("customerId", "");
		}
		return customerId;
	}

	public void setCustomerId(String customerId) {
		if (customerId != null) {
			this.customerId = customerId;
			mPrefs.edit().putString("customerId", customerId).commit();
		}
	}

	public String getPhone() {
		if (phone == null) {
			phone = mPrefs.getString("phone", "");
		}
		return phone;
	}

	public void setPhone(String phone) {
		if (phone != null) {
			this.phone = phone;
			mPrefs.edit().putString("phone", phone).commit();
		}
	}

	public String getEmail() {
		if (email == null) {
			email = mPrefs.getString("email", "");
		}
		return email;
	}

	public void setEmail(String email) {
		if (email != null) {
			this.email = email;
			mPrefs.edit().putString("email", email).commit();
		}
	}

	public String getName() {
		if (name == null) {
			name = mPrefs.getString("name", "");
		}
		return name;
	}

	public void setName(String name) {
		if (name != null) {
			this.name = name;
			mPrefs.edit().putString("name", name).commit();
		}
	}

	public String getLogo() {
		if (logo == null) {
			logo = mPrefs.getString("logo", "");
		}
		return logo;
	}

	public void setLogo(String logo) {
		if (logo != null) {
			this.logo = logo;
			mPrefs.edit().putString("logo", logo).commit();
		}
	}

	public String getAccount() {
		if (account == null) {
			account = mPrefs.getString("account", "");
		}
		return account;
	}

	public void setAccount(String account) {
		if (account != null) {
			this.account = account;
			mPrefs.edit().putString("account", account).commit();
		}
	}

	public String getPassword() {
		if (password == null) {
			password = mPrefs.getString("password", "");
		}

		// The stored value is ciphertext: "" (never set, or cleared) yields null; anything else is
		// passed through DesUtil.decrypt on every call.
		return TextUtils.isEmpty(password) ? null : DesUtil.decrypt(password);
	}

	public void setPassword(String password) {
		// Clearing stores "" and nulls the field, so the next getPassword reloads "" and returns
		// null.
		if (password == null) {
			this.password = null;
			mPrefs.edit().putString("password", "").commit();
		} else {
			// The field holds the same encrypted text that is stored, so plain text is never
			// cached here.
			this.password = DesUtil.encrypt(password);
			mPrefs.edit().putString("password", this.password).commit();
		}
	}

	public String getCookie() {
		if (cookie == null) {
			// The session cookie is stored under the key "PHPSESSID".
			cookie = mPrefs.getString("PHPSESSID", "");
		}
		return cookie;
	}

	public void setCookie(String cookie) {
		if (cookie != null) {
			this.cookie = cookie;
			mPrefs.edit().putString("PHPSESSID", cookie).commit();
		}
	}

	public static AccountInfoManager getInstance() {

		// The unlocked first check avoids synchronising once the instance exists; the second check
		// inside the lock stops two racing threads from each creating one.
		if (mInfoMaganer == null) {
			synchronized (AccountInfoManager.class) {
				if (mInfoMaganer == null) {
					mInfoMaganer = new AccountInfoManager();
				}
			}
		}

		return mInfoMaganer;
	}

	private AccountInfoManager() {
	}

	public DeviceInfo getCurrentDeviceInfo() {
		return currentDeviceInfo;
	}

	public void setCurrentDeviceInfo(DeviceInfo currentDeviceInfo) {
		this.currentDeviceInfo = currentDeviceInfo;
	}

	public void clearAll() {
		// After the file is emptied, every cached field is reset as well; otherwise the getters
		// would keep returning stale values instead of reloading the "" defaults.
		mPrefs.edit().clear().commit();
		qavsd_sig = roomId = customerId = account = password = phone = email = name = logo = cookie = temppass = null;
		currentDeviceLogo = currentDeviceId = currentDeviceCustomerId = currentDeviceGuid = currentIsAdmin = tempAccount = null;
		currentDeviceInfo = null;
		unlockInfo = null;
	}

	public void clearCurrentDeviceInfo() {
		// Only the in-memory DeviceInfo is dropped; the stored current-device id, guid, logo and
		// customer id are kept.
		setCurrentDeviceInfo(null);
	}

	public String getQavsd_sig() {
		if (qavsd_sig == null) {
			qavsd_sig = mPrefs.getString("qavsd_sig", "");
		}
		return qavsd_sig;
	}

	public void setQavsd_sig(String qavsd_sig) {
		if (qavsd_sig != null) {
			this.qavsd_sig = qavsd_sig;
			mPrefs.edit().putString("qavsd_sig", qavsd_sig).commit();
		}
	}

	public void setRoomId(String code) {
		// There is no null check here; a null code leaves the field null, so the next getRoomId
		// looks the value up in preferences again.
		this.roomId = code;
		mPrefs.edit().putString("roomId", code).commit();
	}

	public String getRoomId() {
		if (this.roomId == null) {
			// With no stored roomId, a random int such as "-84213" becomes the value; it is cached
			// in the field but not stored, so a new one is drawn after clearAll or a restart
			// unless setRoomId has been called.
			roomId = mPrefs.getString("roomId",
					String.valueOf(new Random().nextInt()));
		}
		return roomId;
	}

	public AgreementInfo getUnlockInfo() {
		return unlockInfo;
	}

	public void setUnlockInfo(AgreementInfo unlockInfo) {
		this.unlockInfo = unlockInfo;
	}

}
