/*
 * Returns fixed Chinese texts for the network-error message and the loading label, whatever
 * context is passed.
 */
package com.solsalio.view.res;

import android.content.Context;

public class StringIds {
	public static String networkUnavailableMessage(Context c) { return "网络不可用，请检查网络设置"; }
	public static String loadingText(Context c) { return "正在加载..."; }
}
