/*
 * Shows the outcome of a payment and records it. onCreate takes the raw payment reply and an order
 * ID from the intent, finds the stored order and parses the reply in the form that matches the
 * order's payType. The result is then drawn with showSuccess or showFailure and reported as an
 * "e_purchase" event. The action button's text doubles as the screen state: onClick reads it to
 * decide between opening the purchased coupons and going back to the coupon details to retry. A
 * successful order is also deleted from OrderRecorder.
 */
package cn.briletia.coupon.activity.pay;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import cn.briletia.common.util.ToastUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseActivity;
import cn.briletia.coupon.activity.CouponDetailsSlider;
import cn.briletia.coupon.activity.profile.PurchasedCoupons;
import cn.briletia.coupon.app.AppComponents;
import cn.briletia.coupon.widget.TipPopup;

import com.a.a.h;
import com.unionpay.upomp.UPPayResult;

import org.json.JSONObject;

/**
 * 支付结果界面。
 */
public class PayResultActivity extends BaseActivity {
	private OrderRecorder.OrderInfo orderInfo;
	private TextView statusText;
	private TableRow reasonRow;
	private AsyncImageView couponImage;
	private TextView couponNameText;
	private TextView firstLabel;
	private TextView firstValue;
	private TextView secondLabel;
	private TextView secondValue;
	private Button actionButton;
	private TextView helpButton;

	/**
	 * The reply is wrapped in h; b() gives the result code and a() the text used as the failure
	 * reason and in the report.
	 */
	private void handleAlipayResult(String payData) {
		h result = new h(payData);
		int code = result.b();
		String desc = result.a();
		// Code 0 counts as success and 1 as failure with the given text; any other code shows
		// failure with an "unknown" reason.
		if (code == 0) {
			showSuccess();
		} else if (code == 1) {
			showFailure(desc);
		} else {
			showFailure("未知");
		}
		// The code is reported as a string, e.g. 1 becomes "1", together with the raw text.
		reportPayResult(orderInfo.getOrderId(), code + "", desc);
	}
	
	private void reportPayResult(String orderId, String code, String desc){
		// put errors are swallowed, so the event is still logged with whatever fields were added.
		JSONObject args = new JSONObject();
		try {
			args.put("order_id", orderId);
			args.put("code", code);
			args.put("desc", desc);
		} catch (Exception e) {
		}
		// Sent as a JSON string under the event name "e_purchase".
		AppComponents.getInstance(this).logEvent("e_purchase", args.toString());
	}

	private void handleUnionPayResult(String payData) {
		UPPayResult result = new UPPayResult(payData);
		// Success and failure come from UPPayResult; the response code and description are
		// reported unchanged.
		if (result.isPayOk()) {
			showSuccess();
		} else {
			showFailure(result.getRespDesc());
		}
		reportPayResult(orderInfo.getOrderId(), result.getRespCode(), result.getRespDesc());
	}

	private void showFailure(String reason) {
		statusText.setText("支付失败了");
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// intrinsic size first.
		Drawable drawable = getResources().getDrawable(R.drawable.badge_transaction_lose);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		statusText.setCompoundDrawables(drawable, null, null, null);
		// The row is hidden on failure and shown again in showSuccess.
		reasonRow.setVisibility(View.GONE);

		firstLabel.setText("失败原因");
		firstValue.setText(reason);
		secondLabel.setText("建议");
		secondValue.setText("您可以重新尝试支付。");

		// This label is what onClick matches to go back to the coupon details.
		actionButton.setText("重新购买");
		helpButton.setVisibility(View.VISIBLE);
	}

	private void showSuccess() {
		// The stored order is removed first; the in-memory orderInfo still serves the fields shown
		// below.
		OrderRecorder.getInstance(this).removeOrder(orderInfo.getOrderId());

		statusText.setText("购买成功");
		statusText.setCompoundDrawables(null, null, null, null);
		reasonRow.setVisibility(View.VISIBLE);

		couponImage.setImageUrlAndLoad(orderInfo.imageUrl);
		couponNameText.setText(orderInfo.getCouponName());

		firstLabel.setText("数量");
		firstValue.setText(orderInfo.quantity + "张");
		secondLabel.setText("总金额");
		// Total with one decimal place, e.g. 12.5 × 3 shows "￥37.5".
		secondValue.setText("￥" + String.format("%.1f", orderInfo.getTotal()));

		// This label is what onClick matches to open the purchased coupons.
		actionButton.setText("查看已购买优惠券");
		helpButton.setVisibility(View.GONE);

		// Shown only on success.
		showCouponAddedTip();
	}

	private void showCouponAddedTip() {
		View view = getLayoutInflater().inflate(R.layout.popup_tip, null);
		TextView tipText = (TextView) view.findViewById(R.id.popup_tip_text);
		tipText.setText("您已添加一张优惠券");

		TipPopup popup = new TipPopup(this);
		// The tip closes by itself after 1000 ms and hangs below the title bar's right button.
		popup.setDismissDelay(1000L);
		popup.setContentView(view);
		popup.showAsDropDown(titleBar.getRightButton());
	}

	private void openCouponDetails() {
		Intent intent = new Intent(this, CouponDetailsSlider.class);
		// CLEAR_TOP brings an existing details screen to the front and closes the activities above
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_default_coupon_id", orderInfo.getCouponId());
		intent.putExtra("extra_brand_id", orderInfo.getBrandId());
		startActivity(intent);
	}

	@Override
	protected void initViews() {
		super.initViews();
		statusText = (TextView) findViewById(R.id.payresult_status_text);
		reasonRow = (TableRow) findViewById(R.id.payresult_row_reason);
		couponImage = (AsyncImageView) findViewById(R.id.payresult_coupon_image);
		couponNameText = (TextView) findViewById(R.id.payresult_coupon_name_text);

		firstLabel = (TextView) findViewById(R.id.payresult_label_first);
		firstValue = (TextView) findViewById(R.id.payresult_value_first);
		secondLabel = (TextView) findViewById(R.id.payresult_label_second);
		secondValue = (TextView) findViewById(R.id.payresult_value_second);

		actionButton = (Button) findViewById(R.id.action_button);
		actionButton.setOnClickListener(this);
		helpButton = (TextView) findViewById(R.id.payresult_question_button);
		helpButton.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_payresult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 读取支付应答。
		String payData = getIntent().getStringExtra("extra_pay_data");
		// Logging payData + "" prints "null" instead of failing when the extra is missing.
		Log.i(PayResultActivity.class.getSimpleName(), payData + "");
		
		// 读取订单信息。
		String orderId = getIntent().getStringExtra("extra_order_id");
		// The same lookup PayActivity uses; an expired or already removed order closes the screen
		// before any views are filled.
		orderInfo = OrderRecorder.getInstance(this).findOrder(orderId);
		if (orderInfo == null) {
			finish();
			return;
		}

		// 处理支付应答。
		if (orderInfo.payType == OrderRecorder.OrderInfo.PAYTYPE_ALIPAY) {
			// The reply format depends on the order's channel, not on which app sent it.
			handleAlipayResult(payData);
		} else if (orderInfo.payType == OrderRecorder.OrderInfo.PAYTYPE_UNION_PAY) {
			handleUnionPayResult(payData);
		} else {
			// An order without a channel is closed without showing or reporting anything.
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does not return to the payment flow; it opens the coupon details and closes this
		// screen.
		openCouponDetails();
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == helpButton) {
			ToastUtils.show(this, getString(R.string.text_purchase_question));
		} else if (v == actionButton) {
			// Matched against the exact strings set in showSuccess and showFailure, so changing
			// those labels changes this branch too.
			if ("查看已购买优惠券".equals(actionButton.getText())) {
				Intent intent = new Intent(this, PurchasedCoupons.class);
				intent.putExtra("extra_forse_refresh", true);
				startActivity(intent);
				finish();
			} else if ("重新购买".equals(actionButton.getText())) {
				openCouponDetails();
				finish();
			}
		}
		// The base handling runs after this screen's own handling, unlike in the other screens.
		super.onClick(v);
	}
}
