/*
 * Derives a device ID and a check code from the constant device UUID through MD5, then either puts
 * them as dev_guid and check query parameters into a check-in URL for a QR code, or posts them to
 * the same address. The URL, the getters and submit all go through md1_uuid and md2_uuid. Each
 * call recomputes the hashes, and no state is kept beyond the Context.
 */
package com.dalvitia.deviceidgenerator;

import android.content.Context;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.dalvitia.deviceidgenerator.common.Utils;
import com.dalvitia.deviceidgenerator.common.net.TaskExecutionFailedException;
import com.dalvitia.deviceidgenerator.nettask.PostDeviceIDTask;
import com.dalvitia.qrcode.qrcode.QRCodeEncoder;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @类功能描述: 设备身份证号二维码生成类
 */
public class DeviceIDGenerator {

	/**
	 * Passed to Utils to read the UUID and IMEI, and handed to PostDeviceIDTask in submit.
	 */
	private Context context;

	public DeviceIDGenerator(Context context) {
		this.context = context;
	}

	/**
	 * 生成二维码的设备ID相关文本URL，该文本中包括设备ID和设备检查码
	 * 
	 * @Title: generatorTextIDURL
	 * @Description: 生成该文本
	 * @return String 设备ID相关文本URL
	 */
	public String generatorTextIDURL() {

		// The ID is the upper-cased digest of the UUID. The check code is salted from the digest
		// as getMD5 returns it, without upper-casing.
		String deviceId = md1_uuid();
		String checkCode = md2_uuid();

		final String ADDRESS = "http://devices.example/rom/Device.checkin.php";

		StringBuilder address = new StringBuilder();
		address.append(ADDRESS).append("?dev_guid=").append(deviceId)
				.append("&check=").append(checkCode);

		return address.toString();

	}
	
	/**
	 * 获取设备Id
	 * @return
	 */
	public String getDeviceId() {
		return md1_uuid();

	}
	
	/**
	 * 获取校检码
	 * @return
	 */
	public String getCheckCode() {
		return md2_uuid();
	}

	// md5(MAC + IMEI), upper case
	private String md1() {
		String mMacaddress = Utils.getMACAddress("wlan0");
		String mIMEI = Utils.deviceIMEI(context);

		Log.i("", "##macaddress=" + mMacaddress);
		Log.i("", "##imei=" + mIMEI);
		Log.i("", "##UUID=" + Utils.getConstantDeviceUUID(context));

		// Stays null if getMD5 throws, so callers can receive null here.
		String md1 = null;
		try {
			String oriString = mMacaddress + mIMEI;
			md1 = Utils.getMD5(oriString).toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md1;

	}

	// md5 of the constant device UUID, upper case
	private String md1_uuid() {
		// There is no try block here, unlike md1, so an exception from getMD5 reaches the caller.
		String oriString = Utils.getConstantDeviceUUID(context);
		String md1 = Utils.getMD5(oriString).toUpperCase();
		Log.i("", "##UUIDmd5=" + md1);
		return md1;
	}

	// md5(md5(MAC + IMEI) + salt)
	private String md2() {
		String mMacaddress = Utils.getMACAddress(null);
		String mIMEI = Utils.deviceIMEI(context);
		String md2 = null;
		try {
			String md5Mac_IMEI = Utils.getMD5(mMacaddress + mIMEI);
			md2 = Utils.getMD5(md5Mac_IMEI + "examplesalt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md2;

	}
	
	// md5(md5(UUID) + salt)
	private String md2_uuid() {
		// Hashes twice: first the UUID, then that digest with the salt appended.
		String oriString = Utils.getConstantDeviceUUID(context);
		String md5UUID = Utils.getMD5(oriString);
		return Utils.getMD5(md5UUID + "examplesalt");

	}

	/**
	 * 二维码编码生成工具，包括设备ID相关信息的二维码，用于设备ID提交
	 * 
	 * @param dimension
	 *            二维码生成的图片边长
	 * @return QRCodeEncoder
	 */
	public QRCodeEncoder generatorBitmapQRCode(int dimension) {
		// The QR content is the full check-in URL from generatorTextIDURL, so scanning it gives
		// the same ID and check code as the getters.
		return new QRCodeEncoder(generatorTextIDURL(),
				null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), dimension);
	}

	/**
	 * 提交设备ID到服务端
	 * 
	 * @throws TaskExecutionFailedException
	 * @Title: submit
	 */
	public void submit() throws TaskExecutionFailedException {
		String deviceId = md1_uuid();
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("dev_guid", deviceId);
		// Unlike getCheckCode, this salts the upper-cased ID returned by md1_uuid, not the digest
		// as getMD5 returns it.
		String checkCode = Utils.getMD5(deviceId + "examplesalt");
		postData.put("check", checkCode);

		PostDeviceIDTask deviceIdTask = new PostDeviceIDTask(context,
				"http://devices.example/rom/Device.checkin.php", postData);

		// Any TaskExecutionFailedException from here propagates to the caller; EncoderActivity
		// only logs it.
		deviceIdTask.run();
	}

}
