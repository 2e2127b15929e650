/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using the key and IV that
 * cipher() builds. Ciphertext is carried as single-line Base64 so it can be stored as a string.
 * Both directions catch every exception and return null.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加解密（保存在本地的密码），密文为 Base64 文本
 */
public class DesUtil {

	private static final String KEY = "xiaoxi20";
	private static final String IV = "12345678";
	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** 加密，失败时返回 null */
	public static String encrypt(String data) {
		try {
			// Null data throws a NullPointerException inside the try, so encrypt returns null for
			// it too.
			byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 解密，失败时返回 null */
	public static String decrypt(String data) {
		try {
			byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(out, UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A fresh Cipher is created and initialised on every call. No cipher state is shared between
	 * calls or threads.
	 */
	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes(UTF_8))),
				new IvParameterSpec(IV.getBytes(UTF_8)));
		return cipher;
	}

}
