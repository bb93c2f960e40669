package jp.co.jalmevik.android.security;

import android.content.Context;

import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A random key made for one UUID request. convert signs the server's nonce with it
 * (HMAC-SHA256, lowercase hex), so the server, given the key, can check the nonce came back.
 */
class RandomKeyGenerator {

	private final String key;

	RandomKeyGenerator(Context context) {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		key = toHex(bytes);
	}

	String getKey() {
		return key;
	}

	String convert(String secret) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
		return toHex(mac.doFinal(secret.getBytes("UTF-8")));
	}

	static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
