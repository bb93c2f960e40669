/*
 * Maps relative resource paths onto the app's private files directory and rewrites downloaded CSS
 * files so their root-relative urls point at a local copy or at the server. init must run first:
 * it sets baseDir, prefixes the three sound directories with it and creates the pending CSS list,
 * which registerCssFile fills and rewriteCssFiles drains. All state is static and shared by every
 * caller. Paths with a ".." segment are refused by resolveUnderBase, and the CSS rewrite resolves
 * its urls through that same check.
 */
package jp.co.jalmevik.android.security;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.appInfo.ResourceData;

public class CacheFileManager {

	/** ベースディレクトリパス */
	public static String baseDir = "";

	/** SEパス */
	public static String seDir = "/sound/se/";

	/** BGMパス */
	public static String bgmDir = "/sound/bgm/";

	/** 音声パス */
	public static String voiceDir = "/sound/voice/";

	/** ベースキャッシュディレクトリパス */
	public static String cachePath = "";

	/** 置き換え待ちCSSファイル */
	private static List cssFiles;

	/**
	 * パスを解決する.
	 *
	 * @param path	パス
	 * @return File
	 */
	public static File resolveFile(String path) {
		return resolveUnderBase(path);
	}

	/**
	 * ベースディレクトリ配下のファイルを解決する.
	 *
	 * @param path	パス
	 * @return File
	 */
	private static File resolveUnderBase(String path) {
		// Splitting on both / and \ catches a ".." behind either separator, but only whole
		// segments count: "/img/../x.png" is rejected and "/img/..x.png" is kept. A null path
		// skips the check.
		if (path != null) {
			for (String segment : path.split("[/\\\\]")) {
				if (segment.equals("..")) {
					throw new IllegalArgumentException("Invalid path: " + path);
				}
			}
		}
		return new File(baseDir + path);
	}

	/**
	 * URLを解決する.
	 *
	 * @param data	ResourceData
	 * @return File
	 */
	public static File resolveResourceFile(ResourceData data) {
		// A non-empty storepath takes priority, and source is used otherwise; both pass the same
		// ".." check.
		if (data.storepath.isEmpty()) {
			return resolveUnderBase(data.source);
		} else {
			return resolveUnderBase(data.storepath);
		}
	}

	/**
	 * 置き換え待ちCSSファイル内のパスを置き換える.
	 */
	public static void rewriteCssFiles() {
		// 自動置き換え
		int cnt = cssFiles.size();
		// Each queued file is copied line by line into a sibling "_temp" file with its urls
		// rewritten, and the temp file is then renamed over the original.
		for (int i = 0; i < cnt; i++) {
			try {
				File file = (File) cssFiles.get(i);
				if (file.exists() && file.isFile()) {
					File tempFile = new File(file.getAbsolutePath() + "_temp");
					BufferedReader br = null;
					PrintWriter pw = null;
					String line;

				    br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				    pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8"));
			    	while ((line = br.readLine()) != null) {
			    		Logger.verbose(CacheFileManager.class, "+++++read line : ");
						pw.println(rewriteCssLine(line));
					}

				    br.close();
			    	pw.close();

			    	// If the rename fails, both files are deleted, so neither the original nor the
			    	// rewritten copy remains.
			    	if (tempFile.renameTo(file) == false) {
			    		file.delete();
			    		tempFile.delete();
			    	}
				}
			} catch (Exception e) {
				// A failure is logged for that file only, and the loop goes on with the next one.
				Logger.error(CacheFileManager.class, "replaceCssFile Exception : " + e.getMessage());
			}
		}

		// The list is emptied even when some files failed, so a later call does not retry them.
		cssFiles.clear();
	}

	/**
	 * パスを設定する.
	 *
	 * @param context コンテキスト
	 */
	public static void init(Context context) {
		// ベースディレクトリ設定
		baseDir = context.getFilesDir().getAbsolutePath();
		seDir = baseDir + seDir;
		bgmDir = baseDir + bgmDir;
		voiceDir = baseDir + voiceDir;

		cachePath = context.getCacheDir().getAbsolutePath();

		// cssFiles exists only after init; registerCssFile and rewriteCssFiles both dereference
		// it.
		cssFiles = new ArrayList();
	}

	/**
	 * ファイルが最新か？
	 *
	 * @param file	ファイル
	 * @param rdata	ResourceData
	 * @return ファイルがあり、更新日時がタイムスタンプより新しければtrue
	 */
	public static boolean isFileFresh(File file, ResourceData rdata) {
		// lastModified is in milliseconds and the timestamp is in seconds, so the time is divided
		// by 1000 first. For example, 1,700,000,000,500 ms becomes 1,700,000,000 s, which counts
		// as fresh only if the timestamp is smaller. An equal value or a missing file is not
		// fresh.
		return file.exists() && (java.lang.Long.valueOf(file.lastModified() / 1000) > rdata.timestamp);
	}

	/**
	 * CSSのパスを置き換える
	 *
	 * @param src	CSSの1行
	 * @return 置き換え後の行
	 */
	private static String rewriteCssLine(String src) {
		String output = src;
		// Group 1 is the opening quote or parenthesis, group 2 is a path that starts with "/" and
		// contains a dot, and group 3 is the closing quote or parenthesis. For example,
		// url(/img/a.png?12) yields "(", "/img/a.png?12" and ")".
		Matcher m = Pattern.compile("([\"'\\(])(/[^\"'\\(]*\\.[^\"^'\\(]*)([\"'\\)])").matcher(src);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			File file;
			String url = m.group(2);

			// パスの末尾に"?"以降の文字列(例: ?数値)があれば除去
			Matcher mquery = Pattern.compile("\\?\\d+$").matcher(url);
			if (mquery.find()) {
				// 置き換え
				url = mquery.replaceFirst("");
			}

			// A ".." segment makes this throw IllegalArgumentException, which leaves this method.
			file = resolveFile(url);
			Logger.verbose(CacheFileManager.class, "+++++css match url: "+ m.group(1) + " file: " + file.getAbsolutePath() + " exists: " + file.exists() + " start: " + m.start() + " end: " + m.end());

			if (file.exists() == false) {
				// ローカルに無い場合はサーバーのURLに置き換える
				output = m.group(1) + AppConfig.baseUrl + url + m.group(3);
			} else {
				output = m.group(1) + "file://" + file.getAbsolutePath()  + m.group(3);
			}

			// quoteReplacement keeps any $ or \ in the new text from being read as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(output));
			Logger.verbose(CacheFileManager.class, "++++css match replace " + output);
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 置き換え待ちCSSファイルを登録
	 *
	 * @param file	ファイル
	 * @param data	ResourceData
	 */
	public static void registerCssFile(File file, ResourceData data) {
		// Only sources ending in ".css" are queued, and the test is case-sensitive, so ".CSS" is
		// skipped.
		if (data.source.endsWith(".css")) {
			cssFiles.add(file);
		}
	}
}
