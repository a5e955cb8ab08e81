/*
 * Lists DiscipleRank.TopModel entries in reused rows. setData replaces the whole array and tells
 * the list to redraw; before the first call the list is empty.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.model.DiscipleRank;

/** Rows of the disciple ranking: place, name, disciples, income. */
class DiscipleRankAdapter extends BaseAdapter {
	private final Context mContext;
	private DiscipleRank.TopModel[] mData = new DiscipleRank.TopModel[0];

	DiscipleRankAdapter(Context context) {
		mContext = context;
	}

	void setData(DiscipleRank.TopModel[] data) {
		// null becomes an empty array, so getCount and getItem never meet null.
		mData = data == null ? new DiscipleRank.TopModel[0] : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and then reused. Every field is set again below, so a reused
			// row shows no old values.
			convertView = View.inflate(mContext, R.layout.list_item_disciple_rank, null);
		}
		DiscipleRank.TopModel top = mData[position];
		((TextView) convertView.findViewById(R.id.tv_rank)).setText(top.rank);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(top.name);
		((TextView) convertView.findViewById(R.id.tv_disciples)).setText(top.tudi_no + "人");
		((TextView) convertView.findViewById(R.id.tv_money)).setText(top.income + "元");
		return convertView;
	}
}
