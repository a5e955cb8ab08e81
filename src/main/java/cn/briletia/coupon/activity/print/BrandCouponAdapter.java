/*
 * Lists a brand's coupons on the print screen, with each row's check box reading and writing
 * PrintActivity.printedFlags at the row's position. Every change makes the activity recount, and
 * marking a coupon also shows its tip. bind is static so detail pages can draw the same fields.
 */
package cn.briletia.coupon.activity.print;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.briletia.api.model.Coupon;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;

import java.util.List;

/** The brand's coupons, each with a mark that selects it for printing. */
public class BrandCouponAdapter extends BaseAdapter implements View.OnClickListener {
	private final Context context;
	private final PrintActivity activity;
	private final List coupons;

	/**
	 * printedFlags must have at least coupons.size() entries, because list positions index it
	 * directly.
	 */
	BrandCouponAdapter(Context context, PrintActivity activity, List coupons) {
		this.context = context;
		this.activity = activity;
		this.coupons = coupons;
	}

	/** Fills a brand_coupon_row (list rows and detail pages). */
	public static void bind(View view, Coupon coupon) {
		((AsyncImageView) view.findViewById(R.id.coupon_image)).setImageUrlAndLoad(coupon.getThumbnailUrl());
		((TextView) view.findViewById(R.id.coupon_name)).setText(coupon.getName());
		((TextView) view.findViewById(R.id.coupon_price)).setText(coupon.getPrice() == null ? "" : "￥" + coupon.getPrice());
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
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.print_coupon_row, parent, false);
		bind(view, (Coupon) coupons.get(position));
		CheckBox mark = (CheckBox) view.findViewById(R.id.mark);
		// Rows are recycled, so the position goes into the tag and onClick reads it at tap time; a
		// reused row then writes to the coupon it now shows.
		mark.setTag(position);
		mark.setChecked(activity.printedFlags[position]);
		// A click listener rather than a checked-change listener, so the setChecked above, which
		// runs on every rebind, never writes the flags.
		mark.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The box has already toggled when the click arrives, so isChecked is the new state.
		boolean printed = ((CheckBox) v).isChecked();
		activity.printedFlags[(Integer) v.getTag()] = printed;
		activity.updateCount();
		if (printed) {
			activity.showAddedTip();
		}
	}
}
