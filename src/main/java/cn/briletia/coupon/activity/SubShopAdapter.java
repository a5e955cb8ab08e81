/*
 * Shows a growing window over a fixed list of shops. shown starts at PAGE and grows by PAGE on
 * each showMore, getCount clamps it to the list size, and hasMore tells the caller whether one
 * more step would reveal anything.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.briletia.api.model.Shop;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.ShopUtil;

import java.util.List;

/** Branch rows (name, address, phone, distance), 30 at a time; "more" shows 30 more. */
class SubShopAdapter extends BaseAdapter {
	static final int PAGE = 30;
	private final Context context;
	private final List shops;
	/**
	 * The upper bound on visible rows, which may exceed shops.size(). For example, 40 shops give
	 * counts of 30 and then 40 while shown goes from 30 to 60.
	 */
	private int shown = PAGE;

	SubShopAdapter(Context context, List shops) {
		this.context = context;
		this.shops = shops;
	}

	void showMore() {
		shown += PAGE;
		notifyDataSetChanged();
	}

	void loadMore() {
		showMore();
	}

	boolean hasMore() {
		return shops.size() > shown;
	}

	@Override
	public int getCount() {
		return Math.min(shops.size(), shown);
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.sub_shop_row, parent, false);
		// Elements must be Shop; a recycled row is reused when convertView is offered.
		Shop shop = (Shop) shops.get(position);
		((TextView) view.findViewById(R.id.shop_name)).setText(shop.getName());
		((TextView) view.findViewById(R.id.shop_address)).setText(shop.getAddress());
		((TextView) view.findViewById(R.id.shop_phone)).setText(shop.getPhone());
		// A negative distance leaves the text blank. Below 1000 the rounded metres are shown, so
		// 999.6 becomes "1000米"; from 1000 up, kilometres are shown to one decimal, so 1234
		// becomes "1.2公里".
		float metres = ShopUtil.distanceTo(context, shop);
		((TextView) view.findViewById(R.id.shop_distance)).setText(metres < 0 ? "" : metres < 1000 ? Math.round(metres) + "米" : String.format("%.1f公里", metres / 1000));
		return view;
	}
}
