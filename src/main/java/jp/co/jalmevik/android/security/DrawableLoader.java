/*
 * Finds image bytes for a path by trying, in order, the downloaded copy under the cache or files
 * directory, an asset named by the path's last segment, and a fresh download from the server into
 * that same local spot. A Drawable is then decoded from the first stream found. init must set the
 * static AssetManager before asset lookups. Paths with a ".." segment are refused for local reads
 * and downloads, and resolvePath separately maps a path to a local file or to a registered alias.
 */
package jp.co.jalmevik.android.security;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.net.HttpHelper;

public class DrawableLoader {

	/** アセットマネージャ */
	private static AssetManager assetManager;

	/** リソースエイリアス設定 */
	private static final Map pathAliases = new HashMap();
	
	/**
	 * Returns the absolute local path when a regular file exists under baseDir, and otherwise the
	 * alias value, which is "" when none is registered.
	 */
	public static String resolvePath(String path) {
		File f = new File(CacheFileManager.baseDir + path);

		// The ".." test guards the return, so a path with a parent segment falls through to the
		// alias lookup even if such a file exists.
		if (!hasParentSegment(path) && f.exists() && f.isFile()) {
			return CacheFileManager.baseDir + path;
		}

		return lookupAlias(path);
	}

	private static boolean hasParentSegment(String path) {
		if (path == null) {
			return false;
		}
		// Uses the same rule as CacheFileManager: splitting happens on either separator, and only
		// a whole ".." segment counts.
		for (String segment : path.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return true;
			}
		}
		return false;
	}

	public static void init(Context context) {
		assetManager = context.getResources().getAssets();
	}

	/**
	 * アセット内のファイルを開きます.
	 * 
	 * <br />
	 * 
	 * @param filePath
	 *            ファイルパス
	 * @return InputStream
	 * @throws IOException
	 *             IOException
	 */
	public static InputStream open(String filePath)
			throws IOException {
		// Before init, both open methods return null instead of throwing.
		if (assetManager == null) {
			return null;
		}
		return assetManager.open(filePath);
	}

	/**
	 * アセット内のファイルを開きます.
	 * 
	 * <br />
	 * 
	 * @param filename
	 *            ファイルネーム
	 * @return AssetFileDescriptor
	 * @throws IOException
	 *             IOException
	 */
	public static AssetFileDescriptor openFd(String filename) throws IOException {
		if (assetManager == null) {
			return null;
		}
		return assetManager.openFd(filename);
	}

	/**
	 * リソースをロードせずに、ダウンロードされたファイルの方からInputStreamを返します.
	 * 
	 * @param path
	 *            パス
	 * @return InputStream
	 */
	private static InputStream openDownloadedStream(String path, boolean isCache) {
		FileInputStream input = null;

		try {
			// An empty or ".." path gives null, which loadDrawable treats as a miss before trying
			// the next source.
			if (TextUtils.isEmpty(path) || hasParentSegment(path)) {
				return null;
			}

			File f;
			// isCache selects the cache directory; otherwise the files directory is used.
			if (isCache)
				f = new File(CacheFileManager.cachePath + path);
			else
				f = new File(CacheFileManager.baseDir + path);

			// A missing file or a directory gives null, and the caller must close any stream
			// returned.
			if (f.exists() && f.isFile()) {
				input = new FileInputStream(f);
			}
		} catch (Exception e) {
			Logger.verbose(DrawableLoader.class, "getInputFromDownload Exception : " + e.getMessage() +"path = "+ path);
		}

		return input;
	}

	/**
	 * リソースをロードせずに、assetからのInputStreamを返します<br />
	 * 
	 * @param path
	 *            パス
	 * @return InputStream
	 */
	private static InputStream openFromAsset(String path) {
		InputStream input = null;
		try {
			// Only the last segment is used, so "/img/ui/a.png" opens asset "a.png". A null
			// assetManager throws here, is caught, and gives null.
			String[] fpath = path.split("/");
			String newPath = fpath[fpath.length -1];
			input = assetManager.open(newPath);
		} catch (Exception e) {
			Logger.verbose(DrawableLoader.class, "getInputFromAsset Exception : " + e.getMessage() +"path = "+ path);
		}
		return input;
	}

	/**
	 * リソースをロードせずに、サーバーからのInputStreamを返します<br />
	 * 
	 * @param path
	 *            パス
	 * @return InputStream
	 */
	private static InputStream fetchFromServer(String path, boolean isCache) {
		InputStream input = null;
		try {
			if (TextUtils.isEmpty(path) || hasParentSegment(path)) {
				return null;
			}
			// The remote URL and the local target share the relative path: baseUrl + "/img/a.png"
			// is saved to cachePath + "/img/a.png" when isCache is true.
			String url = AppConfig.baseUrl + path;

			String downloadPath;
			if (isCache)
				downloadPath =  CacheFileManager.cachePath + path;
			else
				downloadPath =  CacheFileManager.baseDir + path;

			HttpHelper helper = new HttpHelper();
			helper.download(url, downloadPath);
			// The saved file is reopened through openDownloadedStream, so a failed download shows
			// up as a null stream.
			input = openDownloadedStream(path, isCache);
		} catch (Exception e) {
			Logger.verbose(DrawableLoader.class, "getInputFromServer Exception : " + e.getMessage() + "path = " + path);
		}
		return input;
	}

	/**
	 * エイリアスをルックアップする.
	 * 
	 * <br />
	 * 
	 * @param path
	 *            パス
	 * @return エイリアス
	 */
	private static String lookupAlias(String path) {
		String ret;
		// A missing key yields "" rather than null.
		if (pathAliases.containsKey(path) == true) {
			ret = (String) pathAliases.get(path);
		} else {
			ret = "";
		}
		return ret;
	}

	public static Drawable loadDrawable(String path, boolean isCache) {
		Drawable d = null;
		if (!TextUtils.isEmpty(path)) {
			// Each later source is tried only when the one before it returned null.
			InputStream input = DrawableLoader.openDownloadedStream(path, isCache);
			
			if (input == null) {
				input = DrawableLoader.openFromAsset(path);
				if(input == null) {
					input = DrawableLoader.fetchFromServer(path, isCache);
				}
			}
			
			try {
				// Any exception from decoding or closing is logged, and d is returned as it
				// stands, null if decoding did not finish.
				d = Drawable.createFromStream(input, null);
				input.close();
			} catch (Exception e) {
				Logger.error(DrawableLoader.class,"getDrawable Exception : " + e.getMessage());
			}
		}
		return d;
	}
}
