/*
 * Settings for the exchange code, read by the logging, file, list-view and report classes. The
 * non-final fields can be changed at run time by the host.
 */
package com.solsalio.common;

import android.os.Environment;

/** The exchange SDK's settings. */
public class ExchangeConstants {
	public static final String LOG_TAG = "Exchange";
	/**
	 * AppLog checks this flag on every call, so setting it takes effect for later log lines.
	 */
	public static boolean DEBUG_MODE = false;
	/** The app's own external files folder (the install link's FileProvider serves it). */
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/Android/data/cn.briletia.coupon/files";
	public static boolean show_progress_wheel = true;
	public static boolean full_screen = false;
	public static int CONTAINER_LIST_COUNT = 5;
	public static int CONTAINER_HEIGHT = 60;
	public static boolean CONTAINER_AUTOEXPANDED = true;
	/** Where the SDK's reports go: ServerApi.baseUrl() + this. */
	public static final String REPORT_PATH = "/coupon3.7/old/exchange_report";
}
