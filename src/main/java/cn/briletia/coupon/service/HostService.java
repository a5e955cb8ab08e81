/*
 * Started service that watches another app launched for an offer task and reports how long it
 * stayed on screen. An intent with type TASK_TYPE_MONITOR and a TaskInfo registers the task under
 * its bundle_id. WaitTask then polls every 5 s, for up to 30 s, until that package is foreground
 * or visible. MonitorTask then counts visible seconds in 5-second steps. When the count reaches
 * the task's livetime, a message to mHandler submits it through SubmitTask, while 20 s of absence
 * drops it. All polling runs on the service's main-thread handlers, and mTaskInfoMap is shared by
 * them.
 */
package cn.briletia.coupon.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.asynctask.HandlerMessageTask.Callback;
import cn.briletia.common.util.Dog;
import cn.briletia.common.util.StringUtils;
import cn.briletia.coupon.model.SubmitTaskResp;
import cn.briletia.coupon.model.TaskInfoList.TaskInfo;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.SubmitTask;
import cn.briletia.coupon.util.NotificationUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostService extends Service {

	public static final String EXTRA_TASK = "extra_task";
	public static final String EXTRA_TASK_TYPE = "extra_task_type";
	public static final int TASK_TYPE_MONITOR = 0x65;

	private Context mContext;
	/**
	 * Holds one entry per monitored package. It blocks duplicate monitoring, and the entry is
	 * removed when a task completes or times out.
	 */
	private Map<String, TaskInfo> mTaskInfoMap = new HashMap<String, TaskInfo>();
	private Handler mTimeHandler = new Handler();
	/**
	 * How long WaitTask waits, in ms, for the package to appear.
	 */
	private long mMaxTime = 30 * 1000;
	/**
	 * Allowed consecutive absence in ms. MonitorTask counts absence in seconds and multiplies by
	 * 1000 to compare.
	 */
	private long mMaxInterruptTime = 20 * 1000;
	private static final String KEY_RUN_TIME = "key_run_time";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		Log.d("Rock", "HostService onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Dog.e("TAG", "onStartCommand");
		handleIntent(intent);
		// A restart after the process is killed may deliver a null intent, which handleIntent
		// ignores. The new instance starts with an empty map.
		return START_STICKY;
	}

	private void handleIntent(Intent intent) {
		Dog.e("TAG", "handleIntent");
		if (intent != null) {
			// A missing type reads as -1 and is ignored, as is any unlisted type.
			int action = intent.getIntExtra(EXTRA_TASK_TYPE, -1);
			if (action != -1) {
				switch (action) {
				case TASK_TYPE_MONITOR:
					startMonitor(intent);
					break;
				}
			}
		}
	}

	private void startMonitor(Intent intent) {
		Dog.e("TAG", "startMonitor");
		Serializable s = intent.getSerializableExtra(EXTRA_TASK);
		if (s instanceof TaskInfo) {
			TaskInfo info = (TaskInfo) s;
			String packageName = info.bundle_id;
			if (!StringUtils.isEmpty(packageName)) {
				startMonitor(packageName, info);
			}
		}
	}

	/**
	 * A package already in the map is ignored, so repeated starts do not stack polling loops.
	 */
	private void startMonitor(String packageName, TaskInfo info) {
		Dog.e("TAG", "startMonitor   "+packageName);
		if (!mTaskInfoMap.containsKey(packageName)) {
			mTaskInfoMap.put(packageName, info);
			mTimeHandler.post(new WaitTask(packageName));
		}
	}

	/**
	 * True if a running process named exactly packageName has foreground or visible importance.
	 * Only a process whose name equals the package is matched.
	 */
	public static boolean isApplicationShowing(String packageName, Context context) {
		boolean result = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses != null) {
			for (RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
				if (runningAppProcessInfo.processName.equals(packageName)) {
					int status = runningAppProcessInfo.importance;
					if (status == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							|| status == RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Polls from its creation time. On the first sighting it hands over to a new MonitorTask,
	 * whose first check comes 5 s later. After about 30 s unseen, it removes the package so
	 * monitoring can be started again.
	 */
	private class WaitTask implements Runnable {
		private long mStartTime;
		private String mPackageName;

		public WaitTask(String packageName) {
			mStartTime = System.currentTimeMillis();
			mPackageName = packageName;
		}

		@Override
		public void run() {
			if (isApplicationShowing(mPackageName, mContext)) {
				Dog.e("TAG", "MonitorTask   ");
				mTimeHandler.removeCallbacks(this);
				mTimeHandler.postDelayed(new MonitorTask(mPackageName), 5 * 1000);
			} else {
				long emptyTime = System.currentTimeMillis() - mStartTime;
				if (emptyTime < mMaxTime) {
					mTimeHandler.postDelayed(this, 5 * 1000);
				} else {
					mTimeHandler.removeCallbacks(this);
					mTaskInfoMap.remove(mPackageName);
				}
			}
		}
	}

	/**
	 * mRunTime counts seconds shown, adding 5 per tick. The first tick after an absence adds
	 * nothing, so each return costs one interval. Any sighting resets the absence counter, so only
	 * 4 consecutive unseen ticks (5, 10, 15, 20 s) end the task.
	 */
	private class MonitorTask implements Runnable {

		private long mRunTime;
		private long mInterruptTime = 0l;
		private boolean mIsInterrupt;
		private String mPackageName;
		private TaskInfo mTaskInfo;

		public MonitorTask(String packageName) {
			mPackageName = packageName;
			mRunTime = 0;
			// TaskInfo is captured from the map at construction. If it was already gone, run does
			// nothing and the loop ends.
			mTaskInfo = mTaskInfoMap.get(packageName);
		}

		@Override
		public void run() {
			if (mTaskInfo != null) {
				if (isApplicationShowing(mPackageName, mContext)) {
					mInterruptTime = 0;
					if (!mIsInterrupt) {
						mRunTime = mRunTime + 5;
					}
					Dog.e("TAG", "mRunTime==" + mRunTime);
					Dog.e("TAG", "mTaskInfo.livetime==" + mTaskInfo.livetime);
					// For example, with livetime 30 and no interruption, the sixth tick brings
					// mRunTime to 30. The counted seconds and the task then go to mHandler, and
					// monitoring stops.
					if (mRunTime >= mTaskInfo.livetime) {
						Message msg=Message.obtain();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putLong(KEY_RUN_TIME, mRunTime);
						msg.setData(bundle);
						msg.obj = mTaskInfo;
						Dog.e("TAG", "sendMessage");
						mHandler.sendMessage(msg);
						mTimeHandler.removeCallbacks(this);
						mTaskInfoMap.remove(mPackageName);
					} else {
						mIsInterrupt = false;
						mTimeHandler.postDelayed(this, 5 * 1000);
					}
				} else {
					// The next tick is posted before the limit check. removeCallbacks below
					// cancels it once the limit is hit.
					mTimeHandler.postDelayed(this, 5 * 1000);
					mInterruptTime = mInterruptTime + 5;
					mIsInterrupt = true;
					Dog.e("TAG", "mInterruptTime    " + mInterruptTime);
					if (mInterruptTime * 1000 >= mMaxInterruptTime) {
						mTimeHandler.removeCallbacks(this);
						mTaskInfoMap.remove(mPackageName);
						Dog.e("TAG", "destory    " + mRunTime);
					}
				}
			}
		}
	}

	/**
	 * Receives completion messages (what 1) from MonitorTask and submits the task with the counted
	 * seconds. A message without a TaskInfo is dropped.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			long time;
			switch (msg.what) {
			case 1:
				if(msg.obj instanceof TaskInfo){
					TaskInfo info=(TaskInfo) msg.obj;
					Bundle bundle=msg.getData();
					if(bundle!=null){
						time=bundle.getLong(KEY_RUN_TIME);
						submitTask(time,info);
					}
				}
				break;

			default:
				break;
			}
		};
	};

	public void submitTask(long time, TaskInfo info) {
		Dog.e("TAG", "submitTask......");
		if (info != null) {
			// Submit type is 2 when is_activated is 1, and 1 otherwise.
			int type = info.is_activated == 1 ? 2 : 1;

			final SubmitTask submitTask = new SubmitTask(mContext, APIHelper.getSubmitTaskParam(info.task_id, time
					+ "", type));
			submitTask.setCallback(new Callback() {
				@Override
				public void onSuccess(HandlerMessageTask task, Object data) {
					SubmitTaskResp resp = submitTask.getResult();
					// Each entry in the reply's push array becomes its own notification. Failures
					// are ignored.
					if (resp != null && resp.push != null && resp.push.length > 0) {
						for (int i = 0; i < resp.push.length; i++) {
							NotificationUtils.buildNotification(HostService.this, "示例应用", resp.push[i].title, "", true);
						}
					}
				}

				@Override
				public void onFail(HandlerMessageTask task, Object data) {
				}
			});
			submitTask.execute();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Forgets every monitored package.
		mTaskInfoMap.clear();

	}

}
