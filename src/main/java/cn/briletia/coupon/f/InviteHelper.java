/*
 * Builds a share dialog with four invite targets and shows it on the activity's support fragment
 * manager under the tag "invite".
 */
package cn.briletia.coupon.f;

import android.support.v4.app.FragmentActivity;

import cn.briletia.coupon.R;
import cn.briletia.coupon.widget.ShareDialogFragment;

/**
 * Opens the share sheet for inviting friends; the pick goes to the activity's
 * OnShareSelectListener.
 */
public class InviteHelper {

	public static void startInvite(FragmentActivity activity) {
		// The three arrays are parallel: entry i of ids, icons and names together describe one
		// target, so they must keep the same length and order.
		int[] ids = { R.id.weixin, R.id.friend_circle, R.id.weibo, R.id.qq };
		int[] icons = { R.drawable.ic_wechat, R.drawable.ic_share_circle, R.drawable.ic_share_weibo, R.drawable.ic_share_qq };
		String[] names = { "微信好友", "朋友圈", "新浪微博", "QQ好友" };
		ShareDialogFragment.newInstance(false, ids, icons, names).show(activity.getSupportFragmentManager(), "invite");
	}
}
