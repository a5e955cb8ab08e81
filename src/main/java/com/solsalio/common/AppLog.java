/*
 * Wraps android.util.Log so info and debug lines appear only while ExchangeConstants.DEBUG_MODE is
 * set, while errors are always written.
 */
package com.solsalio.common;

import android.util.Log;

/** The exchange SDK's log, on while ExchangeConstants.DEBUG_MODE. */
public class AppLog {
	public static void info(String tag, String msg) {
		// DEBUG_MODE is read at each call, so switching it takes effect at once. String.valueOf
		// turns a null message into the text "null".
		if (ExchangeConstants.DEBUG_MODE) Log.i(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg, Throwable t) {
		if (ExchangeConstants.DEBUG_MODE) Log.i(tag, String.valueOf(msg), t);
	}

	public static void debug(String tag, String msg) {
		if (ExchangeConstants.DEBUG_MODE) Log.d(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		// Unlike the others, errors are logged whatever DEBUG_MODE says.
		Log.e(tag, String.valueOf(msg));
	}
}
