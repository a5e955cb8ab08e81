/*
 * Shows the sound coupon's name with a done button. On first creation it records one use of the
 * coupon and broadcasts "guide_off_action" so the detail screens stop their guide. Only
 * "extra_coupon" is read here.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.api.model.Coupon;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.CouponRecordUtil;

/**
 * The sound coupon in use: shown over the coupon page while the phone is held to the shop's
 * receiver. Opening it counts one use and ends the guide; "完成" closes it. Arguments
 * "extra_coupon" (Coupon) and "extra_coupon_record" (CouponRecord or null).
 */
public class CouponDetailFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Coupon coupon = (Coupon) getArguments().getSerializable("extra_coupon");
		View view = inflater.inflate(R.layout.sound_coupon, container, false);
		((TextView) view.findViewById(R.id.coupon_name)).setText(coupon.getName());
		view.findViewById(R.id.sound_done).setOnClickListener(this);
		// This is skipped when the fragment is recreated from saved state, so a rotation neither
		// counts a second use nor repeats the broadcast.
		if (savedInstanceState == null) {
			CouponRecordUtil.recordUse(getActivity(), coupon);
			getActivity().sendBroadcast(new Intent("guide_off_action"));
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// The fragment closes by popping the back stack, so it must have been added as a back
		// stack entry.
		getFragmentManager().popBackStack();
	}
}
