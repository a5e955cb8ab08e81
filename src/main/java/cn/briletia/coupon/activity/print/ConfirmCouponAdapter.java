/*
 * Shows each chosen coupon with its ticket count from PrintConfirmActivity.ticketCounts and lets
 * the -/+ buttons change it; each change makes the activity recompute its total and redraws the
 * list so the new count shows.
 */
package cn.briletia.coupon.activity.print;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.briletia.api.model.Coupon;
import cn.briletia.coupon.R;

import java.util.List;

/** The chosen coupons with the tickets of each (ticketCounts[i], at least 0) and -/+ buttons. */
class ConfirmCouponAdapter extends BaseAdapter implements View.OnClickListener {
	private final Context context;
	private final PrintConfirmActivity activity;
	private final List coupons;

	ConfirmCouponAdapter(Context context, PrintConfirmActivity activity, List coupons) {
		this.context = context;
		this.activity = activity;
		this.coupons = coupons;
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.confirm_coupon_row, parent, false);
		((TextView) view.findViewById(R.id.coupon_name)).setText(((Coupon) coupons.get(position)).getName());
		((TextView) view.findViewById(R.id.count)).setText(String.valueOf(activity.ticketCounts[position]));
		// Both buttons carry the row's position in their tag, so one listener serves them and
		// recycled rows still act on the coupon they show.
		for (int id : new int[] { R.id.prev, R.id.next }) {
			View b = view.findViewById(id);
			b.setTag(position);
			b.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		int i = (Integer) v.getTag();
		// next adds one and any other button subtracts one, floored at zero: 2 with + gives 3, and
		// 0 with - gives max(0, -1) = 0.
		activity.ticketCounts[i] = Math.max(0, activity.ticketCounts[i] + (v.getId() == R.id.next ? 1 : -1));
		activity.updateTotal();
		// Needed because the count text is only written in getView.
		notifyDataSetChanged();
	}
}
