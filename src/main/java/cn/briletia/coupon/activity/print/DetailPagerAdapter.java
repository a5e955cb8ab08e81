/*
 * Pages through coupons, one fragment each; a page draws its coupon with BrandCouponAdapter.bind,
 * and its mark starts from PrintDetailActivity.printedFlags. Taps do not write the flags directly:
 * the page broadcasts hint_print with its position and new state, and PrintReceiver in the
 * activity applies it.
 */
package cn.briletia.coupon.activity.print;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.briletia.api.model.Coupon;
import cn.briletia.coupon.R;

import java.io.Serializable;
import java.util.List;

/** One page per coupon; its mark sends "hint_print" (position, printed) to PrintDetailActivity. */
class DetailPagerAdapter extends FragmentStatePagerAdapter {
	private final Context context;
	private final List coupons;

	DetailPagerAdapter(Context context, FragmentManager manager, List coupons) {
		super(manager);
		this.context = context;
		this.coupons = coupons;
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Everything the page needs goes into its arguments, so the page can be recreated from
		// saved state without this adapter.
		Bundle args = new Bundle();
		args.putSerializable("extra_coupon", (Serializable) coupons.get(position));
		args.putInt("position", position);
		return Fragment.instantiate(context, PageFragment.class.getName(), args);
	}

	public static class PageFragment extends Fragment implements View.OnClickListener {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			View view = inflater.inflate(R.layout.print_coupon_row, container, false);
			BrandCouponAdapter.bind(view, (Coupon) getArguments().getSerializable("extra_coupon"));
			CheckBox mark = (CheckBox) view.findViewById(R.id.mark);
			// The host must be PrintDetailActivity, and the flag is read only when the view is
			// built; after that the check box keeps its own state.
			mark.setChecked(((PrintDetailActivity) getActivity()).printedFlags[getArguments().getInt("position")]);
			mark.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			// setPackage keeps the broadcast inside this app.
			Intent intent = new Intent("hint_print").setPackage(v.getContext().getPackageName());
			intent.putExtra("position", getArguments().getInt("position"));
			getActivity().sendBroadcast(intent.putExtra("printed", ((CheckBox) v).isChecked()));
		}
	}
}
