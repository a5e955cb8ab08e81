/*
 * Turns a ShareEntity into one ACTION_SEND intent for its channel. share builds the text,
 * optionally attaches a drawable copied to a cache file, then either targets the channel's package
 * or wraps the intent in a chooser. A failure to start an activity is logged and goes no further.
 */
package cn.briletia.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shares through an ACTION_SEND intent: straight to the channel's app when it is installed,
 * otherwise through the system chooser. A web page goes as text (title, summary, link); a
 * picture given as a drawable is written to the cache and sent through the app's FileProvider.
 */
public class ShareController {
	private final Activity mActivity;
	private final ShareChannel mChannel;

	ShareController(Activity activity, ShareChannel channel) {
		mActivity = activity;
		mChannel = channel;
	}

	public void share(ShareEntity entity) {
		StringBuilder text = new StringBuilder();
		// Joins the non-empty parts with newlines: title "A", an empty summary and link "u" give
		// "A\nu". Null or empty parts are dropped without leaving a blank line.
		for (String s : new String[] { entity.getTitle(), entity.getSummary(), entity.getUrl() }) {
			if (!TextUtils.isEmpty(s)) {
				text.append(text.length() > 0 ? "\n" : "").append(s);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, entity.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		intent.setType("text/plain");
		// An image is attached only when this channel's type is IMAGE and a drawable id is set. On
		// any failure localImage returns null, and the share goes out as plain text.
		Uri image = entity.getType(mChannel) == ShareEntity.Type.IMAGE ? localImage(entity.getImageRes()) : null;
		if (image != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, image);
			// The receiving app can read the FileProvider content URI only with this read grant.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		if (isInstalled(mChannel.getPackageName())) {
			intent.setPackage(mChannel.getPackageName());
		} else {
			// With the app missing, the chooser lets any ACTION_SEND handler take the share, and
			// the entity's title is the chooser's heading.
			intent = Intent.createChooser(intent, entity.getTitle());
		}
		try {
			mActivity.startActivity(intent);
		} catch (Exception e) {
			Log.w("ShareController", "no app to share with", e);
		}
	}

	private boolean isInstalled(String packageName) {
		try {
			// The lookup throws NameNotFoundException for a package that is not installed, and
			// that exception is the "no" answer.
			mActivity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private Uri localImage(int res) {
		// Zero means no drawable was set, including after setImageByNetUrl.
		if (res == 0) {
			return null;
		}
		try {
			Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), res);
			File dir = new File(mActivity.getCacheDir(), "share");
			dir.mkdirs();
			// The name is keyed on the resource id, so sharing the same drawable again overwrites
			// the same file.
			File file = new File(dir, "share_" + res + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The authority is the package name plus ".fileprovider", so the manifest must declare
			// a FileProvider under exactly that authority that covers the cache's share folder.
			return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
		} catch (Exception e) {
			Log.w("ShareController", "image not shared", e);
			return null;
		}
	}
}
