package com.dalsavia.games.Promotion;

import android.util.Base64;

import com.dalsavia.games.TTRAdReferer.AES;

/**
 * The promo fields' cipher: TTRAdReferer's AES, its bytes in Base64 (DEFAULT flags, as
 * TTRUtils.encodeData/decodeData), so the promo server reads both lines alike. Returns null when
 * the data is null or anything fails.
 */
public class PromoAES {

	/**
	 * Any failure, including null data or a null key, is printed and turns into a null return
	 * instead of an exception.
	 */
	public String encryptData(String data, String key) {
		String text = null;
		try {
			// The same key and text always give the same Base64 text here, because the cipher is
			// ECB.
			byte[] encrypted = new AES().encrypt(data, key);
			text = Base64.encodeToString(encrypted, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	public String decryptData(String data, String key) {
		String text = null;
		try {
			// Bad Base64 or a failed decrypt is caught, so the caller gets null.
			byte[] toDecrypt = Base64.decode(data, Base64.DEFAULT);
			text = new AES().decrypt(toDecrypt, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
}
