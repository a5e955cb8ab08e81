/*
 * Two SettingPage callbacks. One refreshes the page after an e-mail address is saved; the other
 * clears the image cache once the user confirms.
 */
package cn.briletia.coupon.activity;

import android.content.DialogInterface;

import cn.briletia.common.file.ImageBuffer;
import cn.briletia.common.widget.CommonToast;
import cn.briletia.coupon.util.EmailSettingsHelper;

import java.io.File;

/** SettingPage's e-mail dialog result: shows the new address. */
class EmailSetCallback implements EmailSettingsHelper.Callback {
	private final SettingPage page;

	EmailSetCallback(SettingPage page) {
		this.page = page;
	}

	@Override
	public void onEmailSet(String email) {
		// The address argument is not used; refreshEmail updates the page by itself.
		page.refreshEmail();
	}
}

/** SettingPage's confirmed "clear image cache": deletes the downloaded images. */
class ClearImageCacheClickListener implements DialogInterface.OnClickListener {
	private final SettingPage page;

	ClearImageCacheClickListener(SettingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		File[] files = ImageBuffer.getDir().listFiles();
		// listFiles returns null when the directory is missing or unreadable, which ends the loop
		// at once. Only entries directly in the directory are deleted, and a failed delete is
		// ignored.
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		// The toast appears even when some files could not be deleted.
		CommonToast.makeText(page, "图片缓存已清除").show();
	}
}
