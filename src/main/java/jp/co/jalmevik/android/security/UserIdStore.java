/*
 * Keeps the user's UUID encrypted in private SharedPreferences using CryptUtil and the key from
 * CryptUtil.getKey. getUuid decrypts and checks the stored value and erases it when it does not
 * match the UUID shape. setUuid encrypts and stores a value, and getEncryptedUuid encrypts the
 * decrypted UUID again with different fixed arguments.
 */
package jp.co.jalmevik.android.security;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserIdStore {

	public static String getUuid(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("sangoku_jp", Context.MODE_PRIVATE);
		String uuid = pref.getString("uuid", "");

		// An empty stored value is returned as "" without decryption.
		if (!uuid.isEmpty()) {
			// 空じゃなければuuidを復号する
			uuid = CryptUtil.decrypt(uuid, "", CryptUtil.getKey(ctx), false);

			Logger.verbose("UserID", "getUUID(checkDecryptUUID before)  : " + uuid);

			// 復号したuuidが正しいかどうか
			if (!isValidUuid(uuid)) {
				// A bad value is removed, so later calls start from empty instead of failing
				// again.
				uuid = "";
				SharedPreferences.Editor editor = pref.edit();
				editor.remove("uuid");
				editor.commit();
				Logger.verbose("UserID", "getUUID() checkDecryptUUID is false");
			}
		}
		Logger.verbose("UserID", "getUUID() uuid : " + uuid);
		return uuid;
	}


	public static void setUuid(Context ctx, String uuid) {
		//uuidを空じゃなければ暗号化する
		Logger.verbose("UserID", "setEncryptUUID() uuid1 : " + uuid);
		// An empty uuid is stored as is, and getUuid reads it back as no UUID.
		if (!uuid.isEmpty()) {
			uuid = CryptUtil.encrypt(uuid, "", CryptUtil.getKey(ctx), false);
		}

		SharedPreferences pref = ctx.getSharedPreferences("sangoku_jp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("uuid", uuid);
		editor.commit();

		Logger.verbose("UserID", "getUUID() uuid2 : " + uuid);
	}

	private static boolean isValidUuid(String uuid) {
		// Expects groups of 8-4-4-4-12 lowercase letters or digits, so any lowercase letter passes
		// and uppercase does not; "123e4567-e89b-12d3-a456-426614174000" matches.
		Pattern pattern =  Pattern.compile("^[a-z0-9]{8}-[a-z0-9]{4}-[a-z0-9]{4}-[a-z0-9]{4}-[a-z0-9]{12}$");
		Matcher  matcher = pattern.matcher(uuid);
		return matcher.find();
	}

	/*
	 * 暗号化したUUIDを取得する
	 */
	public static String getEncryptedUuid(Context ctx) {
		String encryptedUuid = CryptUtil.encrypt(getUuid(ctx), "XXXXXXXXXXXXXXXX", null, Boolean.valueOf(true));
		return encryptedUuid;
	}
}
