/*
 * Loads an invite-page URL and parses the answer as InviteInfo.
 */
package cn.briletia.coupon.e;

import android.content.Context;

import cn.briletia.coupon.model.InviteInfo;

public class InviteLoadTask extends BaseLoadTask {

	public InviteLoadTask(Context context, String url) {
		super(context, url, InviteInfo.class);
	}
}
