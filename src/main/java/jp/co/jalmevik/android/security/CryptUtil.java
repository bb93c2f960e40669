package jp.co.jalmevik.android.security;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) over UTF-8 text, with Base64 (no wrap) for the cipher text. When
 * useFixedKey is true the 16-character fixedKey is the key (the one the server shares for the id
 * sent at login); otherwise key is, such as the device key from getKey.
 */
public class CryptUtil {

	public static String encrypt(String text, String fixedKey, String key, boolean useFixedKey) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, useFixedKey ? fixedKey : key).doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			Logger.error(CryptUtil.class, "encrypt Exception : " + e.getMessage());
			return "";
		}
	}

	/**
	 * Returns "" when the text cannot be decoded or decrypted with the key.
	 */
	public static String decrypt(String text, String fixedKey, String key, boolean useFixedKey) {
		try {
			byte[] in = Base64.decode(text, Base64.NO_WRAP);
			return new String(cipher(Cipher.DECRYPT_MODE, useFixedKey ? fixedKey : key).doFinal(in), "UTF-8");
		} catch (Exception e) {
			Logger.error(CryptUtil.class, "decrypt Exception : " + e.getMessage());
			return "";
		}
	}

	/**
	 * The device key: 16 hex characters of the SHA-256 of the Android id and the package name, so
	 * a value stored on one device does not decrypt on another.
	 */
	public static String getKey(Context context) {
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((androidId + ":" + context.getPackageName()).getBytes("UTF-8"));
			return RandomKeyGenerator.toHex(Arrays.copyOf(hash, 8));
		} catch (Exception e) {
			Logger.error(CryptUtil.class, "getKey Exception : " + e.getMessage());
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher;
	}
}
