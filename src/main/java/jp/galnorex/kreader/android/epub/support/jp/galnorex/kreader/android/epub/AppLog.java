/*
 * Wraps android.util.Log so that a message is written only when the static DEBUG flag is true.
 * DEBUG is fixed once, at class load, from EnvironmentCheck.isDisabled(), and becomes false if
 * that call throws ReaderParseException. Each level method, for debug, info, verbose, warning and
 * error, with or without a Throwable, fetches its tag from StringDecryptor or SubstringDecryptor
 * only inside the DEBUG check, so no tag is computed while logging is off. The short-named methods
 * such as debug, warn, error, log and logException only forward to those level methods.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.util.Log;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

/**
 * Log出力のラッパークラス。
 */
public class AppLog {
	public static final String EMPTY = "";
	/**
	 * Final and assigned exactly once in the static block below, so it cannot change while the
	 * process runs.
	 */
	public static final boolean DEBUG;
	
	static {
		boolean isAvailable = false;
		try {
			// A ReaderParseException leaves the flag false; any other exception escapes the static
			// initializer and fails class loading.
			isAvailable = EnvironmentCheck.isDisabled();
		} catch (ReaderParseException pe) {
			isAvailable = false;
		}
		DEBUG = isAvailable;
	}

	/**
	 * Declared after the static block because static initializers run in textual order, so DEBUG
	 * is already assigned when it is copied here.
	 */
	public static final boolean enabled = DEBUG;
	
	/**
	 * When DEBUG is false this returns without calling the decryptor or Log.
	 */
	public static void logDebug(String message) {
		if (DEBUG) {
			Log.d(SubstringDecryptor.substring(4, ""), message);
		}
	}

	public static void logInfo(String message) {
		if (DEBUG) {
			Log.i(SubstringDecryptor.substring(111, ""), message);
		}
	}

	public static void logVerbose(String message) {
		if (DEBUG) {
			Log.v(StringDecryptor.regionMatches("", 14), message);
		}
	}

	public static void logWarning(String message) {
		if (DEBUG) {
			Log.w(SubstringDecryptor.substring(56, ""), message);
		}
	}

	public static void logError(String message) {
		if (DEBUG) {
			Log.e(SubstringDecryptor.substring(6, ""), message);
		}
	}

	public static void logDebug(String message, Throwable tr) {
		if (DEBUG) {
			Log.d(StringDecryptor.regionMatches("", 181), message, tr);
		}
	}

	public static void logInfoWithException(String message, Throwable tr) {
		if (DEBUG) {
			Log.i(StringDecryptor.regionMatches("", 289), message, tr);
		}
	}

	public static void logVerbose(String message, Throwable tr) {
		if (DEBUG) {
			Log.v(SubstringDecryptor.substring(12, ""), message, tr);
		}
	}

	public static void logWarning(String message, Throwable tr) {
		if (DEBUG) {
			Log.w(StringDecryptor.regionMatches("", 107), message, tr);
		}
	}

	public static void logError(String message, Throwable tr) {
		if (DEBUG) {
			Log.e(SubstringDecryptor.substring(4, ""), message, tr);
		}
	}

	/**
	 * debug and log both route to logDebug, so they produce identical output.
	 */
	public static void debug(String message) {
		logDebug(message);
	}

	public static void debug(String message, Throwable tr) {
		logDebug(message, tr);
	}

	public static void log(String message) {
		logDebug(message);
	}

	public static void info(String message) {
		logInfo(message);
	}

	/**
	 * This overload and logInfoWithCause both forward to logInfoWithException, so all three log
	 * the same way.
	 */
	public static void logInfo(String message, Throwable tr) {
		logInfoWithException(message, tr);
	}

	public static void logInfoWithCause(String message, Throwable tr) {
		logInfoWithException(message, tr);
	}

	public static void warn(String message) {
		logWarning(message);
	}

	public static void warn(String message, Throwable tr) {
		logWarning(message, tr);
	}

	public static void error(String message) {
		logError(message);
	}

	public static void error(String message, Throwable tr) {
		logError(message, tr);
	}

	/**
	 * Logs at error level, exactly like error(message, tr).
	 */
	public static void logException(String message, Throwable tr) {
		logError(message, tr);
	}
}
