/*
 * Downloads one APK on its own thread while showing progress in a notification, then hands the
 * finished file path to a Handler and sends the report log. DownloadingService creates and starts
 * it; run registers the URL with the service, calls download, and then tells the service it is
 * done. Bytes go to a .apk.tmp file opened in append mode so that a retry can resume with an HTTP
 * Range request, and the file is renamed to .apk only after the stream ends with the network still
 * up.
 */
package com.solsalio.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.solsalio.controller.ReportThread;
import com.solsalio.view.res.LayoutIds;
import com.solsalio.view.res.NotificationResIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class DownloadTask extends Thread {
  final DownloadingService service;
  private String adUrl;
  private String saveDir;
  /**
   * Both counters start at -1 and are reset only on a fresh, non-resumed transfer; a resumed
   * attempt keeps counting against the earlier total so the percentage stays relative to the whole
   * file.
   */
  private int totalBytes = -1;
  private int downloadedBytes = -1;
  String adName;
  int notificationId;
  Notification notification;
  private int retryCount = 0;
  private String reportLog;
  private Handler handler = new DownloadHandler(this);
  Context context;

  public DownloadTask(DownloadingService service,
      Context context, String adName, String adUrl, String reportLog) {
    this.service = service;
    try {
      this.context = context;
      this.adName = adName;
      this.adUrl = adUrl;
      this.reportLog = reportLog;
      // External storage uses the apk folder under ROOT_DIR, otherwise the app's private files
      // directory; download repeats this check on every attempt.
      if (DisplayUtil.isExternalStorageAvailable()) {
        saveDir = ExchangeConstants.ROOT_DIR + "/apk";
        File pathRoot = new File(saveDir);
        pathRoot.mkdirs();
      } else {
        saveDir = this.context.getFilesDir().getAbsolutePath();
      }

      notification = new Notification(android.R.drawable.stat_sys_download,
          "正在下载应用", 1);
      RemoteViews view = new RemoteViews(this.context.getPackageName(),
          LayoutIds.downloadNotificationLayout(this.context));
      view.setProgressBar(NotificationResIds.progressBarId(this.context), 100, 0,
          false);
      view.setTextViewText(NotificationResIds.progressTextId(this.context), "0%");
      view.setTextViewText(NotificationResIds.titleTextId(this.context), "正在下载应用"
          + this.adName);
      view.setTextViewText(NotificationResIds.detailTextId(this.context), "");
      view.setImageViewResource(NotificationResIds.iconId(this.context),
          android.R.drawable.stat_sys_download);
      notification.contentView = view;
      notification.contentIntent = PendingIntent.getActivity(this.context, 0,
          new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      notification = cn.briletia.coupon.util.NotificationUtils.onChannel(this.context, notification);
      // The current time truncated to int serves as this task's notification id, so concurrent
      // downloads update separate notifications.
      notificationId = (int) System.currentTimeMillis();
      service.notificationManager.notify(notificationId, notification);
    } catch (Exception e) {
      AppLog.info(ExchangeConstants.LOG_TAG, e.getMessage(), e);
      service.notificationManager.cancel(notificationId);
    }
  }

  private void onDownloadFailed(Exception exception) {
    AppLog.error(ExchangeConstants.LOG_TAG, "can not install. " + exception.getMessage());
    notification.contentView.setTextViewText(NotificationResIds.titleTextId(context),
        adName + " 下载失败，请检查网络。");
    service.notificationManager.notify(notificationId, notification);
  }

  private void download(boolean continuing) {
    try {
      // The temp name is derived from the URL alone, so the same URL always maps to the same
      // partial file and later attempts append to it.
      String filename = CommonUtil.toFileName(adUrl) + ".apk.tmp";
      AppLog.info(ExchangeConstants.LOG_TAG,
          String.format("Downloading: url = %1$15s\t|\tfilename = %2$15s",
              adUrl, filename));
      FileOutputStream fileOutputStream;
      File tmpfile = null;
      if (DisplayUtil.isExternalStorageAvailable()) {
      	tmpfile = new File(saveDir, filename);
        // Append mode keeps the bytes from an earlier attempt and creates the file if it is
        // absent, so the Range check below fires only when real partial data exists, e.g. 100000
        // bytes on disk sends bytes=100000-.
        fileOutputStream = new FileOutputStream(tmpfile, true);
      } else {
        saveDir = this.context.getFilesDir().getAbsolutePath();
        fileOutputStream = this.context.openFileOutput(filename,
            Context.MODE_APPEND);
        tmpfile = this.context.getFileStreamPath(filename);
      }

      URL urlToDownload = new URL(adUrl);
      HttpURLConnection httpUrl = (HttpURLConnection) urlToDownload.openConnection();
      httpUrl.setRequestMethod("GET");
      httpUrl.setConnectTimeout(5 * 1000);
      // Resume after the bytes already written to the partial file
      if (tmpfile.exists() && tmpfile.length() > 0) {
        String bytesString = "bytes=" + tmpfile.length() + "-";
        httpUrl.setRequestProperty("Range", bytesString);
      }
      httpUrl.connect();

      InputStream inputStream = httpUrl.getInputStream();
      // A server that ignores the range sends the whole file, so it replaces the partial bytes
      if (httpUrl.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
        fileOutputStream.getChannel().truncate(0);
        continuing = false;
      }
      // On a fresh transfer the content length becomes the total; on a 206 resume it would be only
      // the remaining bytes, which is why resumed attempts keep the earlier total.
      if (!continuing) {
        downloadedBytes = 0;
        totalBytes = httpUrl.getContentLength();
      }

      byte[] buffer = new byte[4 * 1024];
      int count = 0;
      int len = 0;
      AppLog.debug(ExchangeConstants.LOG_TAG, "httplenth:"
          + String.valueOf(totalBytes));
      boolean networkAvailable = true;
      while ((len = inputStream.read(buffer)) > 0) {
        fileOutputStream.write(buffer, 0, len);
        downloadedBytes += len;
        // Every 50th read, starting with the first, checks connectivity and refreshes the
        // notification; with 4 KB reads that is at most about every 200 KB. Losing the network
        // ends the loop and cancels the notification without renaming or retrying.
        if (count % 50 == 0) {
        	if (!DisplayUtil.isNetworkAvailable(context)) {
        		networkAvailable = false;
        		break;
        	}
          // Computed in float so downloadedBytes times 100 cannot overflow int; e.g. 2048000 of
          // 4096000 bytes gives 50, and an unknown length shows 0.
          int percent = totalBytes > 0 ? (int) ((downloadedBytes * 100.0f) / totalBytes) : 0;
          notification.contentView.setProgressBar(NotificationResIds.progressBarId(context),
              100, percent, false);
          notification.contentView.setTextViewText(NotificationResIds.progressTextId(context),
              percent + "%");
          service.notificationManager.notify(notificationId, notification);

          AppLog.info(
              ExchangeConstants.LOG_TAG,
              String
                  .format(
                      "Notification: mNotificationId = %1$15s\t|\tprogress = %2$15s",
                      notificationId, percent));
        }
        count++;
      }
      inputStream.close();
      fileOutputStream.close();
      if (!networkAvailable) {
        service.notificationManager.cancel(notificationId);
        return;
      }
      // Dropping .tmp from the name turns, for example, abc.apk.tmp into abc.apk in the same
      // directory.
      File apkFile = new File(tmpfile.getParent(), tmpfile.getName().replace(".tmp", ""));
      tmpfile.renameTo(apkFile);
      String absolutePath = apkFile.getAbsolutePath();
      Message message = Message.obtain();
      message.obj = absolutePath;
      handler.sendMessage(message);

      try {
        // The stored log gets a date and time from currentDateTime split at its spaces, then is
        // flattened into a map for ReportThread; an empty log, as sent by the URL-only
        // DownloadAgent constructor, sends no report.
        if (!TextUtils.isEmpty(this.reportLog)) {
          JSONObject jsonObj = new JSONObject(this.reportLog);
          String dateTime = CommonUtil.currentDateTime();
          String date = dateTime.split(" ")[0];
          String time = dateTime.split(" ")[1];
          jsonObj.put("date", date);
          jsonObj.put("time", time);
          this.reportLog = jsonObj.toString();
          Iterator<String> iterator = jsonObj.keys();
          Map<String, Object> map = new HashMap<String, Object>();
          while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, jsonObj.get(key));
          }
          new ReportThread(context, map).start();
        }
        retryCount = 0;
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      // Each failure waits 30 seconds and recurses with continuing true, so up to three retries
      // follow the first attempt before the failure text is shown; an interruption during the wait
      // fails at once.
      retryCount++;
      if (retryCount > 3) {
        onDownloadFailed(e);
      } else {
        AppLog.info(ExchangeConstants.LOG_TAG, "wait for repeating Test network repeat count="
                + retryCount);
        try {
          Thread.sleep(30000);
          download(true);
        } catch (InterruptedException error) {
          onDownloadFailed(error);
        }
      }

    }
  }

  public void run() {
    // download catches every Exception itself, so finishDownload runs after the whole attempt
    // chain and the URL stays registered only while this thread works.
    retryCount = 0;
    service.addDownloading(adUrl);
    download(false);
    service.finishDownload(adUrl);
  }
}
