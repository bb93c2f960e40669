/*
 * Makes sure the device has a stored UUID. checkResult logs in at once if one exists. Otherwise it
 * creates DeviceInfo and a PublicationClient wired to a MessageHandler and starts the initial
 * request. Replies come back as message codes that call requestUuid, show a retry or error dialog,
 * or log in. requestUuid sends value1, salted SHA-1 hashes of device identifiers, and value2, an
 * RSA-encrypted JSON with key material in Base64. The constructor sets a static context, which the
 * static key-loading methods also read.
 */
package jp.co.jalmevik.android.security;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Base64;

import java.io.FileInputStream;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.MainActivity;
import jp.co.jalmevik.android.app.R;
import jp.co.jalmevik.android.app.net.PublicationClient;

import org.json.JSONObject;

/**
 * createUUIDする
 */
public class UuidManager {

	/**
	 * Static, so each new instance overwrites it; the static key readers and the MainActivity
	 * casts use whichever context was set last.
	 */
	static Context context;	
	/**
	 * Null unless assigned elsewhere; passed to RandomKeyGenerator.convert in buildValue2.
	 */
	public static String secretKey = null;
	/**
	 * Starts at 2 and is set to 1 on each path that leads to login.
	 */
	public static int status = 2;
	
	/**
	 * Created when the instance is built, so it is bound to the looper of the constructing thread.
	 */
	private Handler messageHandler = new MessageHandler(this);

	private PublicationClient netClient;
	private DeviceInfo deviceInfo;
	
	public UuidManager(Context context){
		setContext(context);
	}
	
	/**
	 * sha1を作成する
	 * @param str UUID作成用のデバイス情報
	 * @return sha1
	 */
	private String sha1Hex(String str) {
		if (str == null) {
			Logger.verbose(this, "value is null");
			return "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@";
		}
		if (str.equals("")) {
			Logger.verbose(this, "value is empty");
			return "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@";
		}
		
		// A fixed salt is prepended before hashing, and the bytes come from the platform default
		// charset.
		str = "3102@diuuekop" + str;

		StringBuffer key = new StringBuffer();
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-1");
			digest.reset();
			digest.update(str.getBytes());
			byte[] hash = digest.digest();

			// Each byte becomes two lowercase hex digits, so a 20-byte digest gives 40 characters.
			// Example: 0x0a gives "0a" and -1 gives "ff".
			for (byte b : hash) {
				key.append(String.format("%02x", b));
			}
		} catch (NoSuchAlgorithmException e) {
			Logger.verbose(this, "getHash　NoSuchAlgorithmException");
			return "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@";
		}
		return key.toString();
	}
	
	/**
	 * base64でエンコードする
	 * 
	 * @param bytes UUID作成用のパラメータ
	 * @return String UUID作成用のパラメータ
	 */
	private String base64Encode(byte[] bytes) {
		// Base64.DEFAULT inserts line breaks and a trailing newline; requestUuid URL-encodes them
		// along with the rest.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
	
	/**
	 * コンテキストのセット
	 * @param context
	 */
	private void setContext(Context context){
		this.context = context;
	}
	
	/**
	 * 再取得を促すダイアログを生成
	 * @param isFirst 1回目か
	 */
	void showRetryDialog(boolean isFirst){
        // The dialog cannot be cancelled, so its one button and its RetryDialogListener are the
        // only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.uuid_retry_title);
        builder.setMessage(R.string.uuid_retry_text);
        builder.setNegativeButton(R.string.uuid_retry_btn,new RetryDialogListener(this,isFirst));
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}

    /**
     * Uses the public key for whichever mode is passed and returns null on any failure, including
     * a missing key. PKCS#1 padding limits input to the key size minus 11 bytes, so a longer
     * plaintext makes doFinal fail.
     */
    public static byte[] rsaCrypt(int cryptMode, byte[] original) {
        byte[] enc = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(cryptMode, (RSAPublicKey) readPublicKey());
            enc = cipher.doFinal(original);
        } catch (Exception e) {
            Logger.error(UuidManager.class, "encryptWithPublicKey　Exception : "
                            + e.getMessage());
            return null;
        }
        return enc;
    }
    /**
     * Expects X.509 SubjectPublicKeyInfo DER bytes; a null byte array or a malformed key ends in
     * the catch and returns null.
     */
    public static PublicKey readPublicKey() {
        PublicKey pubKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509keySpec = new X509EncodedKeySpec(
                    loadPublicKeyBytes());
            pubKey = keyFactory.generatePublic(x509keySpec);
        } catch (Exception e) {
            Logger.error(UuidManager.class, "readRSAPrivateKey　Exception : "
                            + e.getMessage());
            return null;
        }
        return pubKey;
    }

    /**
     * Reads public.der from app-private storage, sizing the buffer with available() and filling it
     * with one read; an absent file returns null.
     */
    public static byte[] loadPublicKeyBytes() {
        byte[] publickeyBytes = null;
        try {
            FileInputStream fileStream = context.openFileInput("public.der");
            publickeyBytes = new byte[fileStream.available()];
            fileStream.read(publickeyBytes);
            fileStream.close();
        } catch (Exception e) {
            Logger.verbose(UuidManager.class, "loadBinaryFile Exception : "+ e.getMessage());
            return null;
        }
        return publickeyBytes;
    }
	
	/**
	 * UUIDができているかを確認する
	 * @return 0:OK 1:NG
	 */
	private int checkUuidEmpty(){
		String uuid = UserIdStore.getUuid(context);
		
		if(uuid.equals("")){
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * リクエストを管理してくれるサービスを用意
	 */
	final void initNetwork(){
		try{
			netClient.startRequest(AppConfig.initUrl, true);//初回のデータ取得の場合は、trueにする
		}catch(Exception e){
			Logger.verbose(this, "initNetWorkInfo Exception : " + e.getMessage());
		}
	}
	
	/**
	 * UUIDの生成をリクエストする
	 */
	final void requestUuid(){
		try {
			PackageInfo pKInfo = context.getPackageManager().getPackageInfo("jp.co.jalmevik.android.sangoku", PackageManager.GET_META_DATA);
			String urlValue1 = URLEncoder.encode(buildValue1(), "UTF-8");
			String urlValue2 = URLEncoder.encode(buildValue2(), "UTF-8");
			
			Logger.verbose(this, "createUuid　request1 : " + AppConfig.uuidUrl + "/?app_id=6&ver="+ pKInfo.versionName + "&value1=" + urlValue1 + "&value2=" + urlValue2);
			netClient.startRequest(AppConfig.uuidUrl + "/?app_id=6&ver="+ pKInfo.versionName + "&value1=" + urlValue1 + "&value2=" + urlValue2,false);
		} catch (Exception e) {
			Logger.verbose(this, "getUuid　Exception : " + e.getMessage());
		} 
	}

	private String buildValue1() {
		// Five hashes are joined in a fixed order: Android id, subscriber id, device id, MAC
		// address, root flag. A missing identifier contributes the placeholder instead of a hash.
		String value1 = sha1Hex(deviceInfo.getAndroidId())+
		sha1Hex(deviceInfo.getSubscriberId())+
		sha1Hex(deviceInfo.getDeviceId())+
		sha1Hex(deviceInfo.getMacAddress())+
		sha1Hex(deviceInfo.getRootedFlag());
		Logger.verbose(this, "value1 : " + value1);
		return value1;
	}
	
	private String buildValue2() {
		try {
			// "p" carries the generator's key and "s" the converted secret; the JSON is encrypted
			// and then Base64-encoded. Any failure yields "", so the request still goes out with an
			// empty value2.
			JSONObject keyJson = new JSONObject();
			RandomKeyGenerator keyGenerator = new RandomKeyGenerator(context);
			String seckey = keyGenerator.convert(secretKey);
			keyJson.put("p", keyGenerator.getKey());
			keyJson.put("s", seckey);
			byte[] encryptedKey = UuidManager.rsaCrypt(Cipher.ENCRYPT_MODE, keyJson.toString().getBytes());
			if (encryptedKey != null) {
				return base64Encode(encryptedKey);
			}
		} catch (Exception e) {
			Logger.verbose(this, "getValue2　Exception : " + e.getMessage());
		}
		return "";
	}

	/**
	 * エラーダイアログを表示する
	 */
	final void showErrorDialog(){
		// The dialog cannot be cancelled either; ErrorDialogListener handles its only button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.uuid_error_title);
		builder.setMessage(R.string.uuid_error_text);
		builder.setNegativeButton(R.string.uuid_error_btn,new ErrorDialogListener(this));
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * UUIDができているかを確認する
	 */
	public void checkResult(){
		// Branches on the stored UUID: present means status 1, img.zip is cleaned and login runs;
		// empty means the network objects are built for the UUID request.
		int result = checkUuidEmpty();
		Logger.verbose(this, "checkResult : " + result);
		if(result == 0){
			status = 1;
			
			FileCleaner.clean("img.zip");			
			((MainActivity)context).login();
		}else{
			// These are the only assignments of deviceInfo and netClient, and requestUuid and
			// initNetwork depend on them.
			deviceInfo = new DeviceInfo(context);

			netClient = new PublicationClient(context);
			netClient.setHandler(messageHandler);
			initNetwork();
		}
	}
}
