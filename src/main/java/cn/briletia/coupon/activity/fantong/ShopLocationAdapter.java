/*
 * Lists the locations, one single-line row each.
 */
package cn.briletia.coupon.activity.fantong;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.briletia.coupon.model.FantongShopLocation;

import java.util.List;

/** One row per location that takes bookings: its name. */
class ShopLocationAdapter extends ArrayAdapter<Object> {

	ShopLocationAdapter(Context context, List list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of simple_list_item_1 is a TextView, so the base row can be cast and its
		// default toString text replaced with the location's sub name. Every item must be a
		// FantongShopLocation.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(((FantongShopLocation) getItem(position)).getSubName());
		return view;
	}
}
