/*
 * Android service that receives download requests and runs each on a DownloadTask thread. The
 * static downloadingUrls list, shared by all instances, records URLs in progress: tasks add their
 * URL when they start and remove it when they end, and onStart rejects a URL already in it. When
 * the last download ends, an IdleTimerTask is scheduled after TIMEOUT_MS.
 */
package com.solsalio.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.solsalio.view.res.StringIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class DownloadingService extends Service {
  private static final long TIMEOUT_MS = 20 * 1000;
  NotificationManager notificationManager;
  /**
   * Static so the in-progress list outlives any one service instance; addDownloading keeps each
   * URL in it at most once.
   */
  static ArrayList downloadingUrls = new ArrayList();

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // 提示 Log : Service 被启动
    AppLog.info(ExchangeConstants.LOG_TAG, "onCreate'd");

    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // 提示 Log : Service 取消
    AppLog.info(ExchangeConstants.LOG_TAG, "onDestroy'd");
  }

  final synchronized void finishDownload(String url) {
    if (downloadingUrls.contains(url)) {
      downloadingUrls.remove(url);
    }
    if (downloadingUrls.size() > 0) {
      return;
    }
    // A new Timer is scheduled each time the list becomes empty, 20 seconds after the last
    // removal.
    new Timer().schedule(new IdleTimerTask(this), TIMEOUT_MS);
  }

  synchronized void addDownloading(String url) {
    if (!downloadingUrls.contains(url)) {
      downloadingUrls.add(url);
    }
  }

  /**
   * Returns true only when a running process named after this package reports foreground
   * importance; a null process list yields false.
   */
  static boolean isAppRunningForeground(final Context context) {
    final ActivityManager activityManager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    final List<RunningAppProcessInfo> processInfos = activityManager
        .getRunningAppProcesses();
    if (processInfos != null) {
      final String packageName = context.getPackageName();
      for (final RunningAppProcessInfo appProcess : processInfos) {
        if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            && appProcess.processName.equals(packageName)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    String adName = intent.getStringExtra("adName");
    String adUrl = intent.getStringExtra("adUrl");
    String reportLog = intent.getStringExtra("reportLog");
    AppLog.info(ExchangeConstants.LOG_TAG,
        String
            .format(
                "Service onStart'd: adName = %1$15s\t|\tadUrl = %2$15s\t|\treportLog = %3$15s",
                adName, adUrl, reportLog));
    // Without a network nothing is started and only a toast is shown.
    if (!DisplayUtil.isNetworkAvailable(getApplicationContext())) {
      Toast.makeText(getApplicationContext(),
          StringIds.networkUnavailableMessage(getApplicationContext()), 3).show();
      return;
    }
    // A second request for a URL that is already downloading only shows a toast instead of
    // starting another task.
    synchronized (downloadingUrls) {
      if (downloadingUrls.contains(adUrl)) {
        Toast.makeText(getApplicationContext(),
            adName + "正在下载中，请稍等 ...", 3).show();
      } else {
        new DownloadTask(this, getApplicationContext(),
            adName, adUrl, reportLog).start();
      }
    }
  }
}
