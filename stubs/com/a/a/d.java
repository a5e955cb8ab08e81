// Stand-in for the Alipay SDK's secure payer (obfuscated com.a.a.d, pay(order, handler, what, activity)): billing, so it
// answers UNPAID (resultStatus 6001) through the handler; only a test's own call setPaid(true) makes it answer paid (9000).
package com.a.a;

import android.app.Activity;
import android.os.Handler;

public class d {
	private static boolean paid;
	private static boolean running;

	public static void setPaid(boolean p) {
		paid = p;
	}

	public boolean a(String order, Handler handler, int what, Activity activity) {
		if (running) {
			return false;
		}
		running = true;
		String r = paid ? "resultStatus={9000};memo={支付成功};result={" + order + "}"
				: "resultStatus={6001};memo={用户中途取消支付};result={}";
		handler.post(() -> {
			running = false;
			handler.obtainMessage(what, r).sendToTarget();
		});
		return true;
	}
}
