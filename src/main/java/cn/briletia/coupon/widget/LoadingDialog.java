/*
 * A dialog in the Dialog style whose content is the widget_loading layout; callers show and
 * dismiss it.
 */
package cn.briletia.coupon.widget;

import android.app.Dialog;
import android.content.Context;

import cn.briletia.coupon.R;

/**
 * The "loading" dialog shown while a task or a web page loads.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.widget_loading);
	}
}
