/*
 * Starts payment for a stored order. onCreate looks the order up by the ID in the intent and opens
 * Alipay or the UnionPay plugin, depending on which payment info the order carries, and finishes
 * at once if there is neither. The Alipay path hands the signed order string and the handler to d
 * and shows a progress dialog while it runs; dismissProgress clears that dialog so the next
 * attempt can show one again. The UnionPay path only forwards the order XML to the plugin activity
 * and finishes.
 */
package cn.briletia.coupon.activity.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.briletia.api.model.AlipayInfo;
import cn.briletia.common.widget.CommonToast;

import com.a.a.d;
import com.unionpay.upomp.lthj.plugin.ui.MainActivity;

/**
 * 调用支付接口。
 */
public class PayActivity extends Activity {
	/** 订单信息。 */
	OrderRecorder.OrderInfo orderInfo;
	private ProgressDialog progressDialog;
	/**
	 * PayHandler holds this activity and receives what d posts during the Alipay call.
	 */
	private Handler handler = new PayHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order must already be in OrderRecorder; an expired or unknown ID finds nothing and
		// closes the screen.
		String orderId = getIntent().getStringExtra("extra_order_id");
		orderInfo = OrderRecorder.getInstance(this).findOrder(orderId);

		if (orderInfo == null) {
			finish();
		} else if (orderInfo.alipayInfo != null) {
			startAlipay();
		} else if (orderInfo.unionpayInfo != null) {
			startUnionPay();
		} else {
			finish();
		}

	}

	/**
	 * 调用（显示）支付宝安全支付界面。
	 */
	private void startAlipay() {
		try {
			AlipayInfo info = orderInfo.alipayInfo;
			// The sign and its type are appended as quoted key=value fields after the order
			// string, joined with '&'.
			String signedOrder = info.getOrderString() + "&sign=\"" + info.getSign() + "\"&"
					+ "sign_type=\"RSA\"";

			d checker = new d();
			// A progress dialog is shown only when a() returns true and no dialog is already up.
			if (checker.a(signedOrder, handler, 0, this) && progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在调用安全支付服务");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
			} else {
				// This message also appears when a() succeeded but a dialog from an earlier
				// attempt is still held.
				CommonToast.makeText(this, "有其他交易正在进行中，请稍后重试").show();
			}
		} catch (Exception e) {
			Log.e(PayActivity.class.getSimpleName(), "", e);
			CommonToast.makeText(this, "调用安全支付服务失败").show();
		}
	}

	/**
	 * 调用（显示）银联支付界面。
	 */
	private void startUnionPay() {
		// The XML is encoded with the platform default charset; UPPayReceiver reads the reply from
		// an "xml" byte extra in the same way.
		byte[] xml = orderInfo.unionpayInfo.getXml().getBytes();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("action_cmd", "cmd_pay_plugin");
		Bundle extras = new Bundle();
		extras.putByteArray("xml", xml);
		// Passed to the plugin together with the command extra; the XML goes in the bundle under
		// "xml".
		extras.putString("merchantPackageName",
				"android.intent.briletia.uppay.result.coupon");
		intent.putExtras(extras);
		startActivity(intent);
		// This screen closes right after handing over; the result comes back through another
		// activity.
		finish();
	}

	final void dismissProgress() {
		// The field is cleared even when the dialog was no longer showing, so startAlipay's null
		// check allows a new dialog.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

}
