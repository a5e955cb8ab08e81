/*
 * Groups are Sort entries, and each group's children are its brands, cut to the group's limit.
 * Every row is built fresh by BrandViews, and convertView is never reused.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.Sort;

import java.util.List;

/** Categories as groups, each with the brands it shows (at most its limit) as children. */
class SortAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List sorts;

	SortAdapter(Context context, List sorts) {
		this.context = context;
		this.sorts = sorts;
	}

	Sort getSort(int group) {
		return (Sort) sorts.get(group);
	}

	Brand getBrand(int group, int child) {
		return getSort(group).getBrands().get(child);
	}

	@Override
	public int getGroupCount() {
		return sorts.size();
	}

	@Override
	public int getChildrenCount(int group) {
		Sort sort = getSort(group);
		// A null brand list counts as empty; for example, 8 brands with limit 5 give 5 children,
		// and 3 brands with limit 5 give 3.
		int count = sort.getBrands() == null ? 0 : sort.getBrands().size();
		return Math.min(count, sort.getLimit());
	}

	@Override
	public Object getGroup(int group) {
		return getSort(group);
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
		return child;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change whenever the data changes, so they are not
		// reported as stable.
		return false;
	}

	@Override
	public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
		Sort sort = getSort(group);
		// The header shows "更多N家 >" only when the brand count exceeds the limit; for example,
		// count 12 with limit 5 gives "更多12家 >", while count 5 gives an empty string.
		return BrandViews.header(context, sort.getName(), sort.getBrandCount() > sort.getLimit() ? "更多" + sort.getBrandCount() + "家 >" : "");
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
