// Stand-in for the Alipay SDK's install check (obfuscated com.a.a.a_2): the secure-payment service is taken as present.
package com.a.a;

import android.app.Activity;

public class a_2 {
	public a_2(Activity activity) {
	}

	public boolean a() {
		return true;
	}
}
