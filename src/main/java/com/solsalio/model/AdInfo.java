/*
 * A plain holder for one offered app, filled from the apps JSON by ExchangeDataService and read by
 * the list rows, downloads and reports.
 */
package com.solsalio.model;

/** An app the exchange offers. */
public class AdInfo {
	public String id;
	public int type;
	/**
	 * The app's index within the page it was loaded from.
	 */
	public int position;
	public String adName;
	public String adUrl;
	public String icon;
	public String description;
	public String packageName;
}
