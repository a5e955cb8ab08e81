package cn.briletia.coupon.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.Coupon;
import cn.briletia.common.loader.ResourceLoader;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.ShopRequest;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.NotificationUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OfflineDownloadTask extends AsyncTask<Void, Integer, Void> {
	private Context context;
	private Brand shop;
	private List<Coupon> coupons;

	Set failedIds = new HashSet();

	private NotificationManager notificationManager;
	private RemoteViews remoteViews;
	private Notification notification;
	private long lastUpdateTime = 0;

	private int progress;
	private int total;

	private void showNotification() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String brandName = shop.getName();
		remoteViews = new RemoteViews(context.getPackageName(),	R.layout.coupon_download_progress_bar);
		remoteViews.setImageViewBitmap(R.id.icon,
				BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		remoteViews.setTextViewText(R.id.time,
				String.format(context.getString(R.string.s_coupon_is_downloading), brandName, 0, coupons.size()));
		remoteViews.setProgressBar(R.id.progress, coupons.size(), 0, false);
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = "启动离线下载";
		notification.contentView = remoteViews;

		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		Intent intent = new Intent(context, CancelDownloadActivity.class);
		intent.putExtra("extra_shop_id", shop);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent contentIntent = PendingIntent.getActivity(context, shop.getId(), intent, PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		notification = NotificationUtils.onChannel(context, notification);

		notificationManager.notify(shop.getId(), notification);
	}

	private void showFinishNotification(String tickerText) {
		CouponManager.getInstance().onDownloadFinished(shop.getId());

		notificationManager.cancel(shop.getId());
		Notification notification = new Notification();

		// Set icon
		notification.icon = android.R.drawable.stat_sys_download_done;

		notification.tickerText = tickerText;

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		int failedCount = failedIds.size();
		String msg = "共下载" + progress + "张";
		if (failedCount > 0) {
			msg += ",其中有" + failedCount + "张下载失败";
		}
		notification.setLatestEventInfo(context, shop.getName() + "优惠券", msg,
				PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		notification = NotificationUtils.onChannel(context, notification);

		// Send the notification
		notificationManager.notify(shop.getId(), notification);
	}

	public OfflineDownloadTask(Context context, Brand shop, List<Coupon> coupons) {
		this.context = context;
		this.shop = shop;
		this.coupons = coupons;
	}

	protected Void downloadCoupons(Void... params) {
		Set shopIds = new HashSet();
		for (int i = 0; i < total; ++i) {
			if (isCancelled())
				break;
			Coupon coupon = coupons.get(i);
			try {
				if (!shopIds.contains(coupon.getShopId())) {
					shopIds.add(coupon.getShopId());
					new ShopRequest(context, coupon.getShopId()).runBackground();
				}
				
				ResourceLoader.getInstance().load(coupon.getImageUrl(), new ImageLoadCallback(this, coupon));
				ResourceLoader.getInstance().load(coupon.getThumbnailUrl(), new ThumbnailLoadCallback(this, coupon));
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return null;
			} catch (Exception e) {
				failedIds.add(coupon.getId());
				Log.e("OfflineDownloadTask", "", e);
			}
			publishProgress(i + 1);
		}
		return null;
	}

	protected void onDownloadDone(Void result) {
		super.onPostExecute(result);
		showFinishNotification("下载完毕");
	}

	protected void updateProgress(Integer... values) {
		super.onProgressUpdate(values);

		long deltaTime = SystemClock.uptimeMillis() - lastUpdateTime;
		if (!isCancelled() && deltaTime >= 500 && values[0] > progress) {
			lastUpdateTime = SystemClock.uptimeMillis();
			remoteViews.setTextViewText(R.id.time,
					String.format(context.getString(R.string.s_coupon_is_downloading), shop.getName(), values[0], coupons.size()));
			remoteViews.setProgressBar(R.id.progress, total, values[0], false);
			notificationManager.notify(shop.getId(), notification);
		}
		progress = values[0];
	}

	@Override
	protected Void doInBackground(Void... params) {
		return downloadCoupons(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		showFinishNotification("取消下载");
	}

	@Override
	protected void onPostExecute(Void result) {
		onDownloadDone(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progress = 0;
		this.total = coupons.size();
		showNotification();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

	public static class CancelDownloadActivity extends Activity {
		Brand shop;

		private void showCancelDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("温馨提示");
			builder.setMessage("是否取消" + shop.getName() + "优惠券离线下载？");
			builder.setPositiveButton("取消下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					CouponManager cm = CouponManager.getInstance();
					cm.lastOfflineTask.cancel(false);
					finish();
				}
			});
			builder.setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			builder.show();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			shop = (Brand) getIntent().getSerializableExtra("extra_shop_id");
			if (shop == null) {
				finish();
				return;
			}
			showCancelDialog();
		}
	}
}
