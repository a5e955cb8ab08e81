/*
 * onClick builds one Intent for each way in WAYS, in the same order, and starts it from the given
 * context.
 */
package cn.briletia.coupon.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** Shares the free Wi-Fi tip by SMS, e-mail or any app that takes text. */
public class ShareListener implements DialogInterface.OnClickListener {
	/**
	 * The order must match onClick: index 0 is SMS, 1 is e-mail, and any other index opens the
	 * chooser.
	 */
	static final String[] WAYS = { "短信", "邮件", "其他应用" };
	static final String TEXT = "我在麦当劳用优惠券客户端一键连上了免费Wi-Fi，快来试试吧！";
	private final Context context;

	public ShareListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent;
		if (which == 0) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", TEXT);
		} else if (which == 1) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT, "免费Wi-Fi").putExtra(Intent.EXTRA_TEXT, TEXT);
		} else {
			intent = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, TEXT), "分享到");
		}
		// Starting the activity can fail, for instance when no app handles the intent; the error
		// is printed and the tap does nothing instead of crashing.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
