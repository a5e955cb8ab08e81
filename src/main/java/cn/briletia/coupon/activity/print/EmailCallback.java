/*
 * Once the e-mail address is set, the confirm screen redraws the address it shows.
 */
package cn.briletia.coupon.activity.print;

import cn.briletia.coupon.util.EmailSettingsHelper;

class EmailCallback implements EmailSettingsHelper.Callback {
	private final PrintConfirmActivity activity;

	EmailCallback(PrintConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEmailSet(String email) {
		activity.showEmail();
	}
}
