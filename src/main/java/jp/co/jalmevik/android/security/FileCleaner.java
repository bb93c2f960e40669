package jp.co.jalmevik.android.security;

import android.content.Context;

import java.io.File;

/**
 * Deletes leftover files by name from the app's files and cache directories. init must run first.
 */
public class FileCleaner {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void clean(String name) {
		for (File dir : new File[] { context.getFilesDir(), context.getCacheDir() }) {
			File file = new File(dir, name);
			if (file.isFile() && !file.delete()) {
				Logger.verbose(FileCleaner.class, "clean failed : " + file);
			}
		}
	}
}
