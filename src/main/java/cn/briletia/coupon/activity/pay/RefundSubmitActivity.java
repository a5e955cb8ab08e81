/*
 * Confirms that a refund request was sent, showing the coupon's name and price. The record comes
 * from the intent and is passed through CouponRecordUtil.refresh in onCreate before
 * super.onCreate, because initViews reads it straight away. The only action is a button that
 * returns to MainTabHost.
 */
package cn.briletia.coupon.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.api.model.CouponRecord;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseActivity;
import cn.briletia.coupon.activity.MainTabHost;
import cn.briletia.coupon.util.CouponRecordUtil;

public class RefundSubmitActivity extends BaseActivity {
	private CouponRecord couponRecord;
	
	private TextView couponNameText;
	private TextView priceText;
	private Button homeButton;

	@Override
	protected void initViews() {
		super.initViews();
		couponNameText = (TextView) findViewById(R.id.coupon_name_text);
		priceText = (TextView) findViewById(R.id.coupon_price_text);
		homeButton = (Button) findViewById(R.id.refund_submit_home_button);

		// couponRecord is dereferenced here without a null check, so it must already be set by
		// onCreate.
		couponNameText.setText(couponRecord.getCouponName());
		priceText.setText("￥" + couponRecord.getPost_price());
		
		homeButton.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_refund_submit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the record exists by the time the views are bound.
		couponRecord = (CouponRecord) getIntent().getSerializableExtra("extra_coupon_record");
		couponRecord = CouponRecordUtil.refresh(couponRecord);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == homeButton) {
			Intent intent = new Intent(this, MainTabHost.class);
			// CLEAR_TOP brings an existing MainTabHost forward and closes the screens above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
