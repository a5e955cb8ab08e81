/*
 * Builds standalone views for the brand grids: a group header with a name and a "more" text, and a
 * brand cell with its name and a logo loaded from its URL. Every call inflates a new view; nothing
 * is recycled.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.briletia.api.model.Brand;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;

/** The brand cell and group header shared by the category and brand grids. */
final class BrandViews {
	private BrandViews() {
	}

	static View header(Context context, String name, String more) {
		// The view is inflated without a parent, so the layout's root layout parameters are
		// dropped and the grid that adds the view decides its size.
		View view = LayoutInflater.from(context).inflate(R.layout.sort_group, null);
		((TextView) view.findViewById(R.id.sort_name)).setText(name);
		((TextView) view.findViewById(R.id.sort_more)).setText(more);
		return view;
	}

	static View cell(Context context, Brand brand) {
		View view = LayoutInflater.from(context).inflate(R.layout.brand_cell, null);
		((TextView) view.findViewById(R.id.brand_name)).setText(brand.getName());
		((AsyncImageView) view.findViewById(R.id.brand_logo)).setImageUrlAndLoad(brand.getLogo_url());
		return view;
	}
}
