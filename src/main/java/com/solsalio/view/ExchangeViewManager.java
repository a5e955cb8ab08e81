/*
 * Connects a host screen to the exchange list. Each addView call builds an EmbededContainer on the
 * given views, and all of them share this manager's data service.
 */
package com.solsalio.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solsalio.controller.ExchangeDataService;

/** Puts the exchange's app list into a host screen's container and list. */
public class ExchangeViewManager {
	private final Context context;
	private final ExchangeDataService dataService;

	public ExchangeViewManager(Context context, ExchangeDataService dataService) {
		this.context = context;
		this.dataService = dataService;
	}

	public EmbededContainer addView(ViewGroup container, ListView listView) {
		// Every container made here shares the one data service, including its page_index.
		return new EmbededContainer(context, container, listView, dataService);
	}
}
