/*
 * Receives the UnionPay plugin's reply as an "xml" byte extra, decodes it with the default charset
 * and parses it only to get the merchant order ID. It forwards the raw reply and that ID to
 * PayResultActivity, which looks up the order and shows the result, then closes itself.
 */
package cn.briletia.coupon.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.upomp.UPPayResult;

/**
 * 银联支付结果接收器。
 */
public class UPPayReceiver extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		byte[] data = getIntent().getExtras().getByteArray("xml");
		String payResult = new String(data);

		UPPayResult result = new UPPayResult(payResult);

		Intent intent = new Intent(this, PayResultActivity.class);
		intent.putExtra("extra_pay_data", payResult);
		// This order ID is the key PayResultActivity uses to find the stored order.
		intent.putExtra("extra_order_id", result.getMerchantOrderId());
		startActivity(intent);
		
		finish();
	}
}
