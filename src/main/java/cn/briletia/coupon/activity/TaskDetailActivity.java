/*
 * Shows a task's web page above a bottom bar whose action depends on the state of the task's app:
 * not downloaded, downloading, paused, failed, downloaded but not installed, installed, or
 * installed and activated. onResume works out mCurrentStatus from the installed packages and the
 * DownloadManager records. updateStatusContent turns that status into the bar text, the progress
 * ring and the listener registration. A bar click runs the matching action (download, pause,
 * resume, install or launch), which may move mCurrentStatus on before the bar is redrawn.
 * DownloadManager callbacks keep the status and progress current, report the task to the server
 * with type 20, and open the installer once the file is ready.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.util.Dog;
import cn.briletia.common.util.GlobalProperties;
import cn.briletia.common.util.PackageUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.coupon.R;
import cn.briletia.coupon.download.DownloadManager;
import cn.briletia.coupon.download.LoadInfo;
import cn.briletia.coupon.download.LoadReq;
import cn.briletia.coupon.model.SubmitTaskResp;
import cn.briletia.coupon.model.TaskInfoList;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.service.HostService;
import cn.briletia.coupon.task.SubmitTask;
import cn.briletia.coupon.util.NotificationUtils;
import cn.briletia.coupon.widget.ProgressButton;

import java.io.File;
import java.io.Serializable;

/**
 * 未安装程序，显示webview； 已安装但未激活，尝试激活 已激活，提供签到
 * 
 */
public class TaskDetailActivity extends BaseWebViewActivity implements
		DownloadManager.DownloadListener {

	/**
	 * Status codes kept in mCurrentStatus and read only by the switches in this class; no status
	 * uses 4.
	 */
	private static final int STATUS_NOT_LOAD = 0;
	private static final int STATUS_LOADING = 1;
	private static final int STATUS_LOAD_FAILED = 2;
	private static final int STATUS_LOAD_PAUSE = 3;

	private static final int STATUS_NOT_INSTALL = 5;
	private static final int STATUS_NOT_ACTIVATE = 6;
	private static final int STATUS_ACTIVATED = 7;
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_TASK = "extra_task";

	public static final String URL = "http://tasks.example/coupon3.7/view/android/fast/index.php/download/taskDetail";

	private TaskInfoList.TaskInfo mTaskInfo;
	private ProgressButton mRoundProgressBar;
	private TextView mTipText;
	private View mBottomBar;

	private int mCurrentStatus;
	private String mDir;
	private DownloadManager mDownloadManager;

	/**
	 * Set once a submit succeeds, so onDownloadSuccess reports again only if the report sent when
	 * the download started failed.
	 */
	private boolean mIsSubmitSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("任务详情");
		Serializable obj = getIntent().getSerializableExtra(EXTRA_TASK);
		if (obj instanceof TaskInfoList.TaskInfo) {
			mTaskInfo = (TaskInfoList.TaskInfo) obj;
		}

		// Without a TaskInfo extra the screen closes at once, and none of the views or the
		// download manager are set up.
		if (mTaskInfo == null) {
			finish();
		} else {

			// APKs are saved in an apps folder below the configured root path, inside the app's
			// external files directory; every LoadReq uses this directory.
			mDir = getExternalFilesDir(null) + "/"
					+ GlobalProperties.getRootPath(this)
					+ "/apps";

			mBottomBar = findViewById(R.id.bottom_bar);
			mRoundProgressBar = (ProgressButton) findViewById(R.id.btn_progress);
			mTipText = (TextView) findViewById(R.id.tv_text);
			mBottomBar.setOnClickListener(this);

			mDownloadManager = DownloadManager.getIns(this);
			String url = getIntent().getStringExtra(EXTRA_URL);
			url = appendUrlParams(url);
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// The listener for the old task's URL is removed before mTaskInfo is replaced, and the
			// status is worked out again in the onResume that follows.
			if (mTaskInfo != null) mDownloadManager.unregistDownloadListener(mTaskInfo.getDownload_url(), this);
			Serializable obj = intent
					.getSerializableExtra(TaskDetailActivity.EXTRA_TASK);
			// If the new intent carries no TaskInfo, the old task stays; updateStatusContent
			// registers its listener again if its status is still loading.
			if (obj instanceof TaskInfoList.TaskInfo) {
				mTaskInfo = (TaskInfoList.TaskInfo) obj;
				String url = intent
						.getStringExtra(TaskDetailActivity.EXTRA_URL);
				url = appendUrlParams(url);
				mWebView.loadUrl(url);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initLoadStatus();
	}

	/**
	 * 初始化加载状态
	 */
	private int initLoadStatus() {
		// Installed state takes priority over download records: an installed package gives 7 when
		// is_activated is 1 and 6 otherwise, and downloads are not checked.
		int res = 0;
		String packageName = mTaskInfo.getBundle_id();
		int activated = mTaskInfo.getIs_activated();
		boolean isInstalled = PackageUtils.isPackageInstalled(this,
				packageName);
		Dog.v("Init Load Status...................... " + isInstalled);
		if (isInstalled) {// 已安装
			if (activated == 1) {
				res = STATUS_ACTIVATED;
			} else {
				res = STATUS_NOT_ACTIVATE;
			}
		} else {
			LoadInfo info = mDownloadManager.queryDownload(mTaskInfo
					.getDownload_url());
			File file = mDownloadManager.getDownloadFile(info);
			Dog.e("TAG", info == null ? "info========null"
					: "info========" + info.toString());
			// A record counts only when it is non-null and not empty. A finished record maps to 5
			// if its file is still found, otherwise to 2 so the user can download again.
			if (info != null && !info.isEmpty()) {// 有下载记录
				if (info.isLoadFinished()) {
					Dog.e("TAG", "info.isLoadFinished()");
					if (file != null) {// 下载完成的
						res = STATUS_NOT_INSTALL;
					} else {// 文件不存在，需要重新下载
						res = STATUS_LOAD_FAILED;
					}
				} else {
					if (info.getStatus() == LoadInfo.STATUS_PAUSE) {// 暂停状态
						res = STATUS_LOAD_PAUSE;
					} else {// 未完成并且无需要暂停的,就代表正在加载
						res = STATUS_LOADING;
					}
					// 修改进度条
					long contentSize = info.getContentSize();
					long loadedSize = info.getLoadedSize();
					Dog.e("TAG", "contentSize==" + contentSize
							+ "lodeSize===" + loadedSize);
					// Progress is the loaded fraction; for example, 3 MB of 12 MB gives 0.25. The
					// 1.0f factor forces float division.
					mRoundProgressBar.setProgress(1.0f * loadedSize / contentSize);
				}
			} else {
				Dog.e("TAG", "info.isEmpty()");
				// 没下载的 即未加载过
				res = STATUS_NOT_LOAD;
			}
		}

		Dog.v("Init Load Status...................... Res=" + mCurrentStatus);

		mCurrentStatus = res;
		updateStatusContent();
		return res;
	}

	/**
	 * 更新按钮显示内容
	 */
	private void updateStatusContent() {
		int status = mCurrentStatus;
		Dog.e("mCurrentStatus===" + mCurrentStatus);
		String tipStr = "";

		// An empty tip string means the ring is shown instead of text: loading and paused leave
		// tipStr empty, and every other state hides the ring.
		switch (status) {
		case STATUS_NOT_LOAD: // 需要下载
			tipStr = "立即下载";
			break;
		case STATUS_LOADING: // 下载中
			// 需要监听下载状态
			String url = mTaskInfo == null ? null : mTaskInfo.getDownload_url();
			// Registration happens here whenever the status is loading, so reaching this from
			// onResume, a click or a new intent reattaches the listener.
			mDownloadManager.registDownloadListener(url, this);
			break;
		case STATUS_LOAD_FAILED:
			tipStr = "重新下载";
			break;
		case STATUS_LOAD_PAUSE:
			break;
		case STATUS_NOT_INSTALL:
			tipStr = "立即安装";
			break;
		case STATUS_NOT_ACTIVATE:
			tipStr = "立即体验";
			break;
		case STATUS_ACTIVATED:
			tipStr = "立即签到";
			break;
		}
		mTipText.setText(tipStr);

		if (StringUtils.isEmpty(tipStr)) {
			mRoundProgressBar.setVisibility(View.VISIBLE);
		} else {
			mRoundProgressBar.setVisibility(View.INVISIBLE);
		}

		// Loading mode is on only while downloading, so a paused download shows the ring with
		// loading mode off.
		mRoundProgressBar.setLoading(status == STATUS_LOADING);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_bar:
			onBottomBarClick();
			break;
		case R.id.error_page:
			super.onClick(v);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void onBottomBarClick() {
		if (mTaskInfo == null) {
			return;
		}
		// The action depends on the status at click time. Download, pause and resume set
		// mCurrentStatus when they succeed, so the redraw below shows the new state; install and
		// launch leave the status for onResume to work out again.
		int currentStatus = mCurrentStatus;
		switch (currentStatus) {
		case STATUS_NOT_LOAD: // 需要下载
			download();
			break;
		case STATUS_LOADING: // 下载中
			pause();
			break;
		case STATUS_LOAD_FAILED:
			download();
			break;
		case STATUS_LOAD_PAUSE:
			resume();
			break;
		case STATUS_NOT_INSTALL:
			install();
			break;
		case STATUS_NOT_ACTIVATE:
			launch();
			break;
		case STATUS_ACTIVATED:
			launch();
			break;
		}
		updateStatusContent();
	}

	/**
	 * 下载app
	 * 
	 * @return 是否成功
	 */
	private boolean download() {
		String url = mTaskInfo.getDownload_url();
		// The true flag goes to enqueueDownload as it is. On success the status becomes loading,
		// so the redraw after the click registers the progress listener.
		boolean success = mDownloadManager.enqueueDownload(new LoadReq(url, mDir),
				true);
		if (success) {
			mCurrentStatus = STATUS_LOADING;
		}
		return success;
	}

	private boolean pause() {
		boolean success = false;
		String url = mTaskInfo.getDownload_url();
		LoadInfo info = mDownloadManager.pauseDownload(url);
		// Pause, like resume below, counts as done only when DownloadManager returns a non-empty
		// record; otherwise the status is kept.
		if (info != null && !info.isEmpty()) {// 暂停成功
			success = true;
			mCurrentStatus = STATUS_LOAD_PAUSE;
		}
		return success;
	}

	private boolean resume() {
		boolean success = false;
		String url = mTaskInfo.getDownload_url();
		LoadInfo info = mDownloadManager.resumeDownload(url);
		if (info != null && !info.isEmpty()) {// 需要继续加载的
			success = true;
			mCurrentStatus = STATUS_LOADING;
		}
		return success;
	}

	private boolean install() {
		boolean success = false;
		LoadInfo info = mDownloadManager.queryDownload(mTaskInfo
				.getDownload_url());
		File file = mDownloadManager.getDownloadFile(info);
		// Both the download record and its file are needed; without them the click does nothing
		// and the status stays 5.
		if (info != null && file != null) {// 存在
			success = true;
			Intent intent = new Intent();
			// The read-URI grant lets the package installer open the FileProvider URI.
			intent.setAction(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(getApkUri(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
			// After the APK is handed to the installer, HostService is started in monitor mode
			// with this task.
			startService();
		}
		return success;
	}

	private boolean launch() {
		boolean success;
		PackageManager packageManager = getPackageManager();
		// A null launch intent, for example after the app was uninstalled, makes the click do
		// nothing; onResume then finds the package missing and falls back to a download state.
		Intent intent = packageManager.getLaunchIntentForPackage(mTaskInfo
				.getBundle_id());
		Dog.e("mTaskInfo.getBundle_id()=======" + mTaskInfo.getBundle_id());
		Dog.e("intent===" + intent);
		Dog.e("isinstall==="
				+ PackageUtils.isPackageInstalled(this,
						mTaskInfo.getBundle_id()));
		if (intent == null) {// 可能是已卸载
			success = false;
		} else {
			success = true;
			// These flags open the other app in its own task and bring an existing instance
			// forward.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
			startService();
		}
		return success;
	}
	
	private void startService(){
		Intent intent = new Intent();
		// The monitor task type and the TaskInfo are passed to HostService as extras.
		intent.putExtra("extra_task_type", HostService.TASK_TYPE_MONITOR);
		intent.setClass(this, HostService.class);
		intent.putExtra("extra_task", mTaskInfo);
		startService(intent);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_task_detail;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener for the current URL so DownloadManager stops calling back into this
		// screen; the null checks cover a screen that closed early in onCreate.
		if (mTaskInfo != null && mDownloadManager != null)
			mDownloadManager.unregistDownloadListener(mTaskInfo.getDownload_url(), this);
	}

	/** the installer reads the APK through our FileProvider (file:// URIs may not leave the app) */
	private Uri getApkUri(File file) {
		// The authority is the package name plus .fileprovider, which has to match the
		// FileProvider declared for the app.
		return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
	}

	@Override
	public void onDownloadStarted(LoadInfo info) {
		// Task type 20 is reported as soon as a download starts; mIsSubmitSuccess then stops
		// onDownloadSuccess from reporting it twice.
		submit(20);
	}

	@Override
	public void onDownloadSuccess(LoadInfo info) {
		Dog.e("TAG", "Load OK! " + mTaskInfo.getDownload_url());
		if (!mIsSubmitSuccess) {
			submit(20);
		}
		// If the finished file is found, the installer opens at once and the status moves to 5; if
		// it is missing, the status is left for onResume to work out again.
		File file = mDownloadManager.getDownloadFile(info);
		if (file != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri = getApkUri(file);
			if (uri != null) {
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				startActivity(intent);
				mCurrentStatus = STATUS_NOT_INSTALL;
				updateStatusContent();
				startService();
			}
		}
	}

	@Override
	public void onDownloadFailed(LoadInfo info) {
		mCurrentStatus = STATUS_LOAD_FAILED;
		updateStatusContent();
	}

	@Override
	public void onDownloadPause(LoadInfo info) {
		mCurrentStatus = STATUS_LOAD_PAUSE;
		updateStatusContent();
	}

	@Override
	public void onDownloadProgress(LoadInfo info, long progressSize, long total) {
		// The ring moves only while the status is loading, so progress callbacks that arrive after
		// a pause leave it where it stopped.
		if (mCurrentStatus == STATUS_LOADING)
			mRoundProgressBar
					.setProgress((float) (1.0 * progressSize / total));
		Dog.e("Load Progress. " + progressSize + ", " + total + ", "
				+ mTaskInfo.getUrl() + " " + 1.0 * progressSize / total);
	}

	/**
	 * 提交任务
	 */
	private void submit(final int taskType) {
		// Only the task id and the type vary between calls; the second parameter is always "-1".
		final SubmitTask submitTask = new SubmitTask(this,
				APIHelper.getSubmitTaskParam(mTaskInfo.task_id, "-1", taskType));
		submitTask.setCallback(new HandlerMessageTask.Callback() {
			@Override
			public void onSuccess(HandlerMessageTask task, Object result) {
				// Any successful callback counts, even with a null result, so a later submit from
				// onDownloadSuccess is skipped.
				mIsSubmitSuccess = true;
				SubmitTaskResp resp = submitTask
						.getResult();
				if (resp != null) {
					// Each push entry posts its own notification, built from that entry's title.
					if (resp.push != null && resp.push.length > 0) {
						for (int i = 0; i < resp.push.length; i++) {
							NotificationUtils.buildNotification(
									TaskDetailActivity.this, "优惠助手",
									resp.push[i].title, "", true);
						}
					}

				}
			}

			@Override
			public void onFail(HandlerMessageTask task, Object result) {
			}
		});
		submitTask.execute();
	}
}
