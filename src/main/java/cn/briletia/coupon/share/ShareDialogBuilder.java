/*
 * Lists WAYS in order, so the index of the tapped row is the which that ShareListener.onClick
 * branches on; for example, the third row opens the chooser.
 */
package cn.briletia.coupon.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** The share chooser: the ways ShareListener offers. */
public class ShareDialogBuilder {
	public static Dialog create(Context context, String title, ShareListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setItems(ShareListener.WAYS, listener).create();
	}
}
