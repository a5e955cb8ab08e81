/*
 * Static input checks for the task-wall account form; each one returns false on null input instead
 * of throwing.
 */
package cn.briletia.coupon.util;

import android.content.Context;

/**
 * The task-wall account's input rules; the caller tells the user when one fails.
 */
public class Validater {
	/** 4 to 20 letters, digits or underscores. */
	public static boolean validUserName(Context ctx, String userName) {
		return userName != null && userName.matches("[A-Za-z0-9_]{4,20}");
	}

	/** 6 to 16 characters, no blanks. */
	public static boolean validPassword(Context ctx, String pwd) {
		return pwd != null && pwd.matches("\\S{6,16}");
	}

	public static boolean validPasswordRepeat(Context ctx, String pwd, String repeat) {
		// Passes only when both are non-null and equal; a null repeat fails because equals(null)
		// is false.
		return pwd != null && pwd.equals(repeat);
	}
}
