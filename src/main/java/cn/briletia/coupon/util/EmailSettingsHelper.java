/*
 * Builds an alert dialog with one e-mail input, prefilled with the stored address. On confirm, the
 * text is checked against the platform's e-mail pattern, then saved through AppUtil and passed to
 * the optional callback. Both show overloads and showEmailSetting end in the same method.
 */
package cn.briletia.coupon.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The dialog that sets the e-mail address coupons are sent to (AppUtil.getEmail).
 */
public class EmailSettingsHelper {

	/** Told the address the user saved. */
	public interface Callback {
		void onEmailSet(String email);
	}

	public static void show(Context ctx) {
		show(ctx, null);
	}

	public static void showEmailSetting(Context ctx, Callback callback) {
		show(ctx, callback);
	}

	public static void show(final Context ctx, final Callback callback) {
		final EditText input = new EditText(ctx);
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		input.setHint("请输入您的邮箱");
		String email = AppUtil.getEmail(ctx);
		if (email != null) {
			input.setText(email);
		}
		new AlertDialog.Builder(ctx).setTitle("设置邮箱").setMessage("优惠券将发送到此邮箱")
				.setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Surrounding spaces are trimmed, and the trimmed text is what gets
						// checked and stored.
						String text = input.getText().toString().trim();
						// A mismatch shows a toast and stores nothing, and the callback is not
						// called.
						if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
							Toast.makeText(ctx, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
							return;
						}
						AppUtil.setEmail(ctx, text);
						if (callback != null) {
							callback.onEmailSet(text);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
