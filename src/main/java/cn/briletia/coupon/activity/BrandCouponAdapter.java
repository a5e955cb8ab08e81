/*
 * List adapter for a brand's coupons. The picture, name and price of each reused or inflated row
 * are bound by the print package's BrandCouponAdapter.bind. This class adds only the "有效期至" line
 * from CouponRecordUtil.formatValidDate, so both kinds of row show the same fields for the same
 * coupon.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.briletia.api.model.Coupon;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.CouponRecordUtil;

import java.util.List;

/** A brand's coupons: picture, name, price and last valid day. */
class BrandCouponAdapter extends BaseAdapter {
	private final Context context;
	private final List coupons;

	BrandCouponAdapter(Context context, BrandCoupons activity, List coupons) {
		this.context = context;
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
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.brand_coupon_row, parent, false);
		Coupon coupon = (Coupon) coupons.get(position);
		// The fully qualified name points to the print package's class of the same simple name,
		// not to this adapter.
		cn.briletia.coupon.activity.print.BrandCouponAdapter.bind(view, coupon);
		((TextView) view.findViewById(R.id.coupon_date)).setText("有效期至" + CouponRecordUtil.formatValidDate(coupon));
		return view;
	}
}
