/*
 * Detail screen for one coupon.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.Coupon;
import cn.briletia.api.model.CouponRecord;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.pay.OrderRecorder;
import cn.briletia.coupon.activity.profile.FavorStore;
import cn.briletia.coupon.util.BrandedCoupon;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.CouponRecordUtil;
import cn.briletia.coupon.widget.CouponFooterBar;
import cn.briletia.coupon.widget.OnGetOrderInfoListener;

import java.util.List;

/**
 * One coupon of a brand: the brand, the coupon's picture, name, validity, price and use notes, the
 * favourite (pocket) button and the footer bar to use or buy it. Arguments: "extra_coupon" or
 * "extra_default_coupon_id" (else the brand's first coupon), "extra_brand" or "extra_brand_id",
 * optional "extra_coupon_record".
 */
public class BrandDetailFragment extends Fragment implements View.OnClickListener, OnGetOrderInfoListener {
	private Coupon coupon;
	private Brand brand;
	private CouponFooterBar footerBar;
	private Button favorButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Missing arguments are read as an empty bundle, so every lookup below falls back.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		brand = (Brand) args.getSerializable("extra_brand");
		coupon = (Coupon) args.getSerializable("extra_coupon");
		// Brand sources are tried in order: the "extra_brand" argument, the brand carried by a
		// BrandedCoupon, then CouponManager by id.
		if (brand == null && coupon instanceof BrandedCoupon) {
			brand = ((BrandedCoupon) coupon).getBrand();
		}
		// With no brand object, the id comes from "extra_brand_id", which is 0 when that argument
		// is absent.
		int brandId = brand != null ? brand.getId() : args.getInt("extra_brand_id");
		if (brand == null) {
			brand = CouponManager.getInstance().getBrand(brandId);
		}
		if (coupon == null) {
			// The default coupon id is looked up first; if no coupon matches it, the brand's first
			// coupon is used.
			coupon = CouponManager.getInstance().getCoupon(brandId, args.getInt("extra_default_coupon_id"));
			List coupons = CouponManager.getInstance().getCoupons(brandId);
			if (coupon == null && !coupons.isEmpty()) {
				coupon = (Coupon) coupons.get(0);
			}
		}
		View view = inflater.inflate(R.layout.brand_detail, container, false);
		footerBar = (CouponFooterBar) view.findViewById(R.id.footer_bar);
		favorButton = (Button) view.findViewById(R.id.favor);
		if (brand != null) {
			((TextView) view.findViewById(R.id.brand_name)).setText(brand.getName());
			((AsyncImageView) view.findViewById(R.id.brand_logo)).setImageUrlAndLoad(brand.getLogo_url());
		}
		// With no coupon, the favourite button and the footer bar are left unwired.
		if (coupon != null) {
			((AsyncImageView) view.findViewById(R.id.coupon_image)).setImageUrlAndLoad(coupon.getImageUrl());
			((TextView) view.findViewById(R.id.coupon_name)).setText(coupon.getName());
			((TextView) view.findViewById(R.id.coupon_date)).setText("有效期至" + CouponRecordUtil.formatValidDate(coupon));
			((TextView) view.findViewById(R.id.coupon_price)).setText("￥" + coupon.getPrice());
			Object details = coupon.getExtras() == null ? null : coupon.getExtras().get("details");
			((TextView) view.findViewById(R.id.coupon_details)).setText(details == null ? "" : details.toString());
			favorButton.setOnClickListener(this);
			footerBar.setOnGetOrderInfoListener(this);
			// The order-info listener is set before bind, so the footer can already ask for order
			// info.
			footerBar.bind(coupon, (CouponRecord) args.getSerializable("extra_coupon_record"));
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The label is re-read from FavorStore each time the fragment resumes, so a change made
		// elsewhere shows on return.
		if (coupon != null) {
			FavorStore store = new FavorStore(getActivity());
			favorButton.setText(store.isFavor(coupon.getId()) ? "取消收藏" : "收藏");
			store.close();
		}
	}

	public CouponFooterBar getFooterBar() {
		return footerBar;
	}

	/** Puts the coupon into the pocket (the favourites), or takes it out. */
	@Override
	public void onClick(View v) {
		// A FavorStore is opened for this one toggle and closed at the end.
		FavorStore store = new FavorStore(getActivity());
		if (store.isFavor(coupon.getId())) {
			store.remove(coupon.getId());
			favorButton.setText("收藏");
		} else {
			store.add(coupon, brand);
			favorButton.setText("取消收藏");
			// The "hint_favor" broadcast is sent only when a coupon is added, never on removal.
			getActivity().sendBroadcast(new Intent("hint_favor"));
		}
		store.close();
	}

	@Override
	public OrderRecorder.OrderInfo getOrderInfo() {
		OrderRecorder.OrderInfo info = new OrderRecorder.OrderInfo();
		info.setIds(coupon.getId(), coupon.getShopId());
		info.setCouponName(coupon.getName());
		try {
			// A price string that fails to parse gives 0; "12.5" gives 12.5, while an empty string
			// throws and falls back to 0.
			info.setPrice(Double.parseDouble(coupon.getPrice()));
		} catch (Exception e) {
			info.setPrice(0);
		}
		Object details = coupon.getExtras() == null ? null : coupon.getExtras().get("details");
		info.setDescription(details == null ? null : details.toString());
		info.quantity = 1;
		// The brand name is null when no brand was resolved.
		info.brandName = brand == null ? null : brand.getName();
		info.imageUrl = coupon.getImageUrl();
		return info;
	}
}
