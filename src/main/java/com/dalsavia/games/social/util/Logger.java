package com.dalsavia.games.social.util;

import android.util.Log;

/**
 * Logging class: a wrapper around android.util.Log that skips null tags or messages
 */
public class Logger {
	/**
	 * Logs at info level
	 * @param tag
	 * @param message
	 */
	public static void logi(String tag, String message) {
		// A null tag or null message skips the entry without calling Log. The other levels below
		// follow the same rule.
		if (tag != null && message != null) {
			Log.i(tag, message);
		}
	}
	
	/**
	 * Logs at debug level
	 * @param tag
	 * @param message
	 */
	public static void logd(String tag, String message) {
		if (tag != null && message != null) {
			Log.d(tag, message);
		}
	}
	
	/**
	 * Logs at error level
	 * @param tag
	 * @param message
	 */
	public static void loge(String tag, String message) {
		if (tag != null && message != null) {
			Log.e(tag, message);
		}
	}
	
	/**
	 * Logs at verbose level
	 * @param tag
	 * @param message
	 */
	public static void logv(String tag, String message) {
		if (tag != null && message != null) {
			Log.v(tag, message);
		}
	}
}
