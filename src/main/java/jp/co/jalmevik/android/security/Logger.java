/*
 * Wraps android.util.Log: info, warn, error and logException write to the system log, while
 * verbose, traceClass and debug discard their input. Each method that writes tags the entry with
 * the simple name of the tag object's class and uses "(null)" for a null tag or message.
 */
package jp.co.jalmevik.android.security;

import android.util.Log;

/***************************************************************************************************
 * ロガー
 ***************************************************************************************************/
public final class Logger {

	/**
	 * Callers still pay for building the message string, even though nothing is written.
	 */
	public static void verbose(Object tag, String message) {
	}

	public static void traceClass(Class cls, String message) {
	}

	public static void logException(Object tag, String message, Throwable exception) {
		Log.e(tag == null ? "(null)" : tag.getClass().getSimpleName(),
			message == null ? "(null)" : message, exception);
	}

	public static void debug(Object tag, String message) {
	}

	public static void info(Object tag, String message) {
		Log.i(tag == null ? "(null)" : tag.getClass().getSimpleName(),
			message == null ? "(null)" : message);
	}

	public static void warn(Object tag, String message) {
		Log.w(tag == null ? "(null)" : tag.getClass().getSimpleName(),
			message == null ? "(null)" : message);
	}

	public static void error(Object tag, String message) {
		Log.e(tag == null ? "(null)" : tag.getClass().getSimpleName(),
			message == null ? "(null)" : message);
	}
}
