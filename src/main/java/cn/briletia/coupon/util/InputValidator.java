/*
 * Each check asks StringUtils or Validater for the verdict and passes it to check(). check() shows
 * the given message as a short toast when the verdict is false and returns it unchanged. A caller
 * can chain checks with &&, and the user then sees only the first failure.
 */
package cn.briletia.coupon.util;

import android.content.Context;
import android.widget.Toast;

import cn.briletia.common.util.StringUtils;

/**
 * The older account screens' input rules; each check tells the user why it failed.
 */
public class InputValidator {

	public static boolean isValidPhone(Context ctx, String phone) {
		return check(ctx, StringUtils.isValidPhoneNumber(phone), "请输入正确的手机号码");
	}

	public static boolean isValidPassword(Context ctx, String pwd) {
		return check(ctx, Validater.validPassword(ctx, pwd), "密码应为6-16位字符");
	}

	public static boolean isPasswordConfirmed(Context ctx, String pwd, String confirm) {
		return check(ctx, Validater.validPasswordRepeat(ctx, pwd, confirm), "两次输入的密码不一致");
	}

	private static boolean check(Context ctx, boolean valid, String msg) {
		if (!valid) {
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		}
		return valid;
	}
}
