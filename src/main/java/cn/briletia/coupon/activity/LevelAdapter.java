/*
 * Keeps its own list of levels and turns each entry into a row: "Lv" plus the level number, then
 * its name, condition and reward. setData replaces that list and notifies the list view, so rows
 * are always read from mData and never from the caller's LevelList.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.model.LevelList;

import java.util.ArrayList;
import java.util.List;

/** Rows of a level table: level, name, what it takes, what it gives. */
class LevelAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Filled only by setData, so getCount is 0 until the first call.
	 */
	private final List<LevelList.Level> mData = new ArrayList<LevelList.Level>();

	LevelAdapter(Context context) {
		mContext = context;
	}

	void setData(LevelList data) {
		mData.clear();
		mData.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is none to recycle; all four texts are rewritten
			// below, so a recycled row keeps nothing from its earlier level.
			convertView = View.inflate(mContext, R.layout.list_item_level, null);
		}
		LevelList.Level level = mData.get(position);
		((TextView) convertView.findViewById(R.id.tv_level)).setText("Lv" + level.level);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(level.name);
		((TextView) convertView.findViewById(R.id.tv_tips)).setText(level.condition);
		((TextView) convertView.findViewById(R.id.tv_money)).setText(level.reward);
		return convertView;
	}
}
