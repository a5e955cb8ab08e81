/*
 * Embeds a paged list of AdInfo items in a host container. The constructor may show a progress
 * wheel, asks ExchangeDataService for data asynchronously through a DataCallback that holds this
 * container, and builds the list footer. setInteraction then adds the footer, builds the
 * ItemAdapter over items, starts a ReportThread, sizes the container and installs a
 * PaginationListener. That listener reads this object's listView, loadingView, updateTimeView and
 * context directly. filterItems screens a new batch against the items already held.
 */
package com.solsalio.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsalio.model.AdInfo;
import com.solsalio.common.AppLog;
import com.solsalio.common.CommonUtil;
import com.solsalio.common.DisplayUtil;
import com.solsalio.common.ExchangeConstants;
import com.solsalio.controller.ExchangeDataService;
import com.solsalio.controller.ReportThread;
import com.solsalio.view.res.AnimIds;
import com.solsalio.view.res.LayoutIds;
import com.solsalio.view.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class EmbededContainer {

	private View containerView;
	ItemAdapter adapter;
	ListView listView;
	Context context;
	View footerView;
	int listCount = 5;
	TextView updateTimeView;
	ImageView loadingView;
	/**
	 * Passed to ReportThread in setInteraction.
	 */
	public int mType = 8;
	private ExchangeDataService dataService;
	/**
	 * Items currently shown; filterItems, adjustHeight and setInteraction each read it, so it must
	 * be non-null before any of them runs.
	 */
	List items;

	public EmbededContainer(Context context, ViewGroup containerView, ListView listView, ExchangeDataService dataService) {
		this.containerView = containerView;
		this.context = context;
		this.listView = listView;
		this.dataService = dataService;

		// The helper is created even when the wheel is not shown, so DataCallback always receives
		// one.
		ProgressHelper phelper = new ProgressHelper(this.context, containerView);
		if (ExchangeConstants.show_progress_wheel) {
			phelper.show();
		}

		DataCallback callback = new DataCallback(this, phelper);
		this.dataService.requestDataAsyn(this.context, callback);
		
		initFooterView();
	}
	
	/**
	 * Returns a new list without type-1 entries and without any entry whose id matches, ignoring
	 * case, an id already in this.items; for input [A, B, C of type 1] with A already shown, it
	 * yields [B]. The input list is left unchanged.
	 */
	final List filterItems(List items) {
		List filteredItems = new ArrayList();
		
		// skip items of type 1 and items already shown
		for (AdInfo ai: (List<AdInfo>) items) {
			if (ai.type != 1 && !containsItem(ai.id, this.items)) {
				filteredItems.add(ai);
			}
		}
		
		// In debug mode only the positions of the unfiltered input are logged.
		if (ExchangeConstants.DEBUG_MODE) {
			StringBuilder finalIndex = new StringBuilder();
			StringBuilder beforeIndex = new StringBuilder();
			for (AdInfo ai: (List<AdInfo>) filteredItems) {
				finalIndex.append(ai.position).append(", ");
			}
			
			for (AdInfo ai: (List<AdInfo>) items) {
				beforeIndex.append(ai.position).append(", ");
			}
			
			AppLog.info(ExchangeConstants.LOG_TAG, "Showing next page data, before filtered: " + beforeIndex.toString());
		}
		return filteredItems;
	}
	
	private void initFooterView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; setInteraction later adds it to the ListView as a footer.
		footerView = inflater.inflate(LayoutIds.listFooter(context), null);
		updateTimeView = (TextView) footerView.findViewById(ViewIds.updateTime(context));
		String currentDateTimeString = CommonUtil.currentTime();
		
		// The label is three characters plus a colon, so index 4 is where the spaces and timestamp
		// begin; the two spans below style only that tail.
		SpannableString updateText=  new SpannableString("\u66f4\u65b0\u4e8e:     " + currentDateTimeString);
		// AbsoluteSizeSpan(int) takes pixels, so 12sp is converted first; at a scaled density of
		// 2.0 this gives 24 px.
		float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());  
		updateText.setSpan(new AbsoluteSizeSpan((int) sp), 4, updateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		updateText.setSpan(new ForegroundColorSpan(Color.GRAY), 4, updateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		updateTimeView.setText(updateText);
		loadingView = (ImageView) footerView.findViewById(ViewIds.loadingImage(context));
		loadingView.setVisibility(View.GONE);
		
		// The animation is started while the view is gone, so PaginationListener only has to make
		// the view visible.
		Animation loadingAnim = AnimationUtils.loadAnimation(context, AnimIds.loading(context));
		loadingView.startAnimation(loadingAnim);
	}
	
	/**
	 * A null id never matches, so items without an id are never treated as duplicates; body must
	 * be non-null and hold only AdInfo objects, or the cast throws.
	 */
	private static boolean containsItem(String id, List body) {
		if (id != null) {
			for (Object ai : body) {
				if (id.equalsIgnoreCase(((AdInfo) ai).id)) {  
					return true;
				}
			} 
		}
		return false;
	}

	private void adjustHeight() {
		// Caps the row count at CONTAINER_LIST_COUNT: with a cap of 5, three items give three rows
		// and nine items give five. Each row counts CONTAINER_HEIGHT + 1 dp before conversion to
		// pixels.
		int listSize = ExchangeConstants.CONTAINER_LIST_COUNT > items.size() ? items.size()
				: ExchangeConstants.CONTAINER_LIST_COUNT;
				int h = DisplayUtil.dipToPx(listSize * (ExchangeConstants.CONTAINER_HEIGHT + 1), context);
				// Reuses the container's existing LayoutParams, so they must already be set;
				// getLayoutParams returns null otherwise.
				ViewGroup.LayoutParams vp = containerView.getLayoutParams();
				vp.height = h;
				containerView.setLayoutParams(vp);
	}

	public void setInteraction(int type) {
		// Relies on initFooterView having run in the constructor.
		footerView.setVisibility(View.VISIBLE);
		listView.addFooterView(footerView);
		adapter = new ItemAdapter(listView, context, LayoutIds.listItem(context), false, items, 8);
		new ReportThread(context, 0, items, mType, 1, 0).start();
		
		// When the container auto-expands, its height is left to the layout; otherwise it is fixed
		// to the capped row count.
		if (!ExchangeConstants.CONTAINER_AUTOEXPANDED) {
			
			adjustHeight();
		}
		
		// Installed last, after the footer and adapter are in place, since the listener toggles
		// the footer's loading view.
		listView.setOnScrollListener(new PaginationListener(this, this.dataService));
	}
}
