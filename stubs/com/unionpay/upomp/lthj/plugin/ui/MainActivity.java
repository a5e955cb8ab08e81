// Stand-in for the UnionPay UPOMP plug-in's activity: billing, so it answers UNPAID (respCode 9999) to the merchant action
// it was given (extra "merchantPackageName"); only a test's own call setPaid(true) makes it answer paid (respCode 0000).
package com.unionpay.upomp.lthj.plugin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.upomp.UPPayResult;

public class MainActivity extends Activity {
	private static boolean paid;

	public static void setPaid(boolean p) {
		paid = p;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle in = getIntent().getExtras();
		String orderId = new UPPayResult(new String(in.getByteArray("xml"))).getMerchantOrderId();
		String xml = "<upomp application=\"LanchPay.Rsp\"><merchantOrderId>" + orderId + "</merchantOrderId><respCode>"
				+ (paid ? "0000</respCode><respDesc>支付成功" : "9999</respCode><respDesc>支付未完成") + "</respDesc></upomp>";
		Bundle out = new Bundle();
		out.putByteArray("xml", xml.getBytes());
		startActivity(new Intent(in.getString("merchantPackageName")).putExtras(out));
		finish();
	}
}
