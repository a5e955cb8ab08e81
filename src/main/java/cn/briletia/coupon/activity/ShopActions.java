/*
 * Static helpers behind the branch menus. run turns a dialog position into one of three actions:
 * showing the shop on CouponMapActivity, dialling its phone, or copying its name, address and
 * phone to the clipboard.
 */
package cn.briletia.coupon.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.briletia.api.model.Shop;

/** The branch row menu's actions: its map, a call, a copy of its details. */
final class ShopActions {
	private ShopActions() {
	}

	static void showMap(Activity activity, Shop shop) {
		Intent intent = new Intent(activity, CouponMapActivity.class);
		intent.putExtra("extra_title", shop.getName());
		intent.putExtra("extra_sub_shop_single", shop);
		activity.startActivity(intent);
	}

	static void call(Activity activity, Shop shop) {
		// ACTION_DIAL only fills in the dialler; the user still places the call.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.getPhone())));
	}

	static void copy(Activity activity, Shop shop) {
		// The phone line is left out when the phone is null, giving "name\naddress" with no third
		// line.
		String text = shop.getName() + "\n" + shop.getAddress() + (shop.getPhone() == null ? "" : "\n" + shop.getPhone());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("shop", text));
		Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}

	/** which: 0 map, then (with a phone) call, then copy. */
	static void run(Activity activity, Shop shop, int which, boolean withCall) {
		// For example, with withCall false, which 1 copies; with withCall true, which 1 calls and
		// which 2 copies.
		if (which == 0) {
			showMap(activity, shop);
		} else if (withCall && which == 1) {
			call(activity, shop);
		} else {
			copy(activity, shop);
		}
	}
}
