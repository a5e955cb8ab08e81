/*
 * Collects a refund reason for a purchased coupon and sends it with RefundSubmitTask. onCreate
 * takes the coupon record from the intent, replaces it with the result of CouponRecordUtil.refresh
 * and shows its name and price, or finishes when the result is null. Submit checks the typed
 * reason first and only then builds the task, with RefundCallback attached before it runs.
 */
package cn.briletia.coupon.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.api.model.CouponRecord;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseActivity;
import cn.briletia.coupon.util.CouponRecordUtil;

public class RefundApplyActivity extends BaseActivity {
	CouponRecord couponRecord;

	private TextView couponNameText;
	private TextView priceText;
	private EditText reasonInput;
	private Button submitButton;

	private RefundSubmitTask submitTask;

	private void bindCoupon() {
		couponNameText.setText(couponRecord.getCouponName());
		// The price comes from getPost_price, prefixed with the yuan sign.
		priceText.setText("￥" + couponRecord.getPost_price());
	}


	@Override
	protected void initViews() {
		super.initViews();
		couponNameText = (TextView) findViewById(R.id.coupon_name_text);
		priceText = (TextView) findViewById(R.id.coupon_price_text);
		reasonInput = (EditText) findViewById(R.id.refund_reason_input);
		submitButton = (Button) findViewById(R.id.action_button);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		couponRecord = (CouponRecord) getIntent().getSerializableExtra("extra_coupon_record");
		// The refreshed record replaces the one from the intent; a null result closes the screen
		// before bindCoupon can use it.
		couponRecord = CouponRecordUtil.refresh(couponRecord);
		if (couponRecord == null) {
			finish();
		} else {
			bindCoupon();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == submitButton) {
			String reason = reasonInput.getText().toString();
			// An empty reason and a reason under five characters get different prompts; neither
			// starts the task.
			if (reason.length() == 0) {
				Toast.makeText(this, "请您填写退款原因", Toast.LENGTH_SHORT).show();
			} else if (reason.length() < 5) {
				// length counts UTF-16 units, so "abcd" is rejected while five Chinese characters
				// pass.
				Toast.makeText(this, "请至少输入5个字", Toast.LENGTH_SHORT).show();
			} else {
				// Each valid tap builds and runs a new task with the current reason and record.
				submitTask = new RefundSubmitTask(this, reason, couponRecord);
				submitTask.setCallback(new RefundCallback(this));
				submitTask.execute();
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_refund_apply;
	}
}
