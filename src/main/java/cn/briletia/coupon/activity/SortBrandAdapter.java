/*
 * Presents one category and its brands as a single-group expandable list. Every group-level answer
 * is fixed to that one group, and every child lookup goes through getBrand into the brands list,
 * so rows follow whatever that list holds when the view next asks.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.Sort;

import java.util.List;

/** One group (the category) whose children are all its brands loaded so far. */
class SortBrandAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final Sort sort;
	/**
	 * A raw list read by position; each element must be a Brand, or the cast in getBrand fails.
	 */
	private final List brands;

	SortBrandAdapter(Context context, Sort sort, List brands) {
		this.context = context;
		this.sort = sort;
		this.brands = brands;
	}

	/**
	 * The group index is ignored because there is only one group; child indexes straight into
	 * brands.
	 */
	Brand getBrand(int group, int child) {
		return (Brand) brands.get(child);
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int group) {
		return brands.size();
	}

	@Override
	public Object getGroup(int group) {
		return sort;
	}

	@Override
	public Object getChild(int group, int child) {
		return getBrand(group, child);
	}

	@Override
	public long getGroupId(int group) {
		return group;
	}

	@Override
	public long getChildId(int group, int child) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return child;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
		// A null sort gives an empty header title instead of a null dereference.
		return BrandViews.header(context, sort == null ? "" : sort.getName(), "");
	}

	@Override
	public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
		return BrandViews.cell(context, getBrand(group, child));
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return true;
	}
}
