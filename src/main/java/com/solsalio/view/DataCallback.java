/*
 * Two ExchangeDataRequestListener implementations feeding an EmbededContainer's list. DataCallback
 * handles the first page: it removes the progress wheel and replaces the item list. PageCallback
 * handles later pages: it hides the container's loading view and appends to the list already
 * shown.
 */
package com.solsalio.view;

import com.solsalio.controller.ExchangeDataRequestListener;

import java.util.ArrayList;
import java.util.List;

/** The first page: fills the container's list. */
class DataCallback implements ExchangeDataRequestListener {
	private final EmbededContainer container;
	private final ProgressHelper progress;

	DataCallback(EmbededContainer container, ProgressHelper progress) {
		this.container = container;
		this.progress = progress;
	}

	@Override
	public void dataReceived(int status, List data) {
		// The wheel goes away on success and on failure alike.
		progress.hide();
		// A new list replaces the old one even on failure, which leaves the container empty.
		// setInteraction runs only on success.
		container.items = new ArrayList();
		if (status == STATUS_SUCCESS) {
			container.items.addAll(container.filterItems(data));
			container.setInteraction(container.mType);
		}
	}
}

/** A further page: appends its new items. */
class PageCallback implements ExchangeDataRequestListener {
	private final PaginationListener listener;

	PageCallback(PaginationListener listener) {
		this.listener = listener;
	}

	@Override
	public void dataReceived(int status, List data) {
		EmbededContainer c = listener.container;
		// The loading view is hidden whatever the outcome; on failure nothing is appended.
		c.loadingView.setVisibility(android.view.View.GONE);
		if (status == STATUS_SUCCESS) {
			c.items.addAll(c.filterItems(data));
			// Appends to the list the adapter already holds, so notifying the adapter is enough to
			// show the new rows.
			c.adapter.notifyDataSetChanged();
		}
	}
}
