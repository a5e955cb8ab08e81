/*
 * Scroll listener that drives paging for an EmbededContainer. Near the end of the list it raises
 * the data service's page index and requests the next page, and it shows the container's footer
 * spinner once scrolling starts.
 */
package com.solsalio.view;

import android.view.View;
import android.widget.AbsListView;

import com.solsalio.controller.ExchangeDataService;
import com.solsalio.view.res.StringIds;

public class PaginationListener implements AbsListView.OnScrollListener {

	final EmbededContainer container;
	/**
	 * Set once the whole list fits on screen and never cleared; after that, scrolling triggers no
	 * spinner and no paging.
	 */
	private boolean allItemsVisible;
	private ExchangeDataService dataService;

	public PaginationListener(EmbededContainer container, ExchangeDataService dataService) {
		this.container = container;
		this.allItemsVisible = false;
		this.dataService = dataService;
	}

	public void loadNextPage() {
		PageCallback callback = new PageCallback(this);
		// The flag and index are updated before the request, so the service fetches the following
		// page.
		this.dataService.pagination = true;
		this.dataService.page_index++;
		this.dataService.requestDataAsyn(this.container.context, callback);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// the whole list fits on screen, so there is nothing to page
		if (firstVisibleItem == 0 && visibleItemCount == totalItemCount) {
			allItemsVisible = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!allItemsVisible) {

			if (container.loadingView.getVisibility() != View.VISIBLE) {
				container.loadingView.setVisibility(View.VISIBLE);
				container.updateTimeView.setText(StringIds.loadingText(container.context));
			}
			// Fires only when idle and the last visible position is within 2 of the count: with 20
			// rows and position 18 visible, |18 - 20| = 2, so the next page loads.
			if(Math.abs(container.listView.getLastVisiblePosition() - container.listView.getCount()) <= 2 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loadNextPage();
			}
		}
	}
}
