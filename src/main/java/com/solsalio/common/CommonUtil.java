/*
 * Small helpers for turning a download URL into a file name and formatting the current date and
 * time.
 */
package com.solsalio.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
	/** A file name for a URL: its last path part without the extension, else its hash. */
	public static String toFileName(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("\\.apk$|[^\\w.-]", "");
		return name.length() > 0 ? name : String.valueOf(Math.abs(url.hashCode()));
	}

	public static String currentDateTime() {
		// Builds a new formatter on each call because SimpleDateFormat instances are not
		// thread-safe. ReportThread splits this result at the single space.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String currentTime() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}
}
