/*
 * Adapts the exchange's AdInfo list to a ListView and handles row taps. The constructor attaches
 * itself as both adapter and click listener. A tap asks for confirmation in a dialog and then
 * hands the app and channel to a new DownloadAgent.
 */
package com.solsalio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solsalio.common.DownloadAgent;
import com.solsalio.model.AdInfo;

import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;

import java.util.List;

/** The exchange's rows (icon, name, description); a tap offers the download. */
class ItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final Context context;
	private final int layoutId;
	/**
	 * The caller's list, not a copy: rows appended to it show up after notifyDataSetChanged.
	 */
	private final List items;
	private final int channelId;

	ItemAdapter(ListView listView, Context context, int layoutId, boolean landing, List items, int channelId) {
		this.context = context;
		this.layoutId = layoutId;
		this.items = items;
		this.channelId = channelId;
		// Constructing the adapter is enough to wire the list; the caller need not set anything
		// more.
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// A recycled row is reused as it is, and its fields are overwritten below. The layout
			// must contain views with the ids title, detail_content and icon.
			view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		AdInfo ad = (AdInfo) items.get(position);
		((TextView) view.findViewById(R.id.title)).setText(ad.adName);
		((TextView) view.findViewById(R.id.detail_content)).setText(ad.description);
		((AsyncImageView) view.findViewById(R.id.icon)).setImageUrlAndLoad(ad.icon);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position past the items, such as a footer row's, is ignored.
		if (position >= items.size()) {
			return;
		}
		final AdInfo ad = (AdInfo) items.get(position);
		new AlertDialog.Builder(context).setTitle("提示").setMessage("是否要下载" + ad.adName + "？")
				.setPositiveButton("确定", (d, w) -> new DownloadAgent(context, ad, channelId, 0)).setNegativeButton("取消", null).show();
	}
}
