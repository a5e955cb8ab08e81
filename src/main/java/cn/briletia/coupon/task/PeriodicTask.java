/*
 * A caller sets the period, and optionally run-immediately, then calls execute whenever the job
 * may be due.
 */
package cn.briletia.coupon.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Runs a job (a Runnable or a task) when its period has passed since its last run; the time of the
 * last run is kept per job class, so it holds across starts.
 */
public class PeriodicTask {
	private final SharedPreferences mPrefs;
	private final Runnable mJob;
	private final String mKey;
	private long mPeriod;
	private boolean mRunImmediately;

	public PeriodicTask(Context context, Runnable job) {
		// The key is the job's class name, so two PeriodicTasks over the same class share one
		// last-run time.
		this(context, job, job.getClass().getName());
	}

	public PeriodicTask(Context context, final AsyncTask<Void, ?, ?> task) {
		this(context, new Runnable() {
			@Override
			public void run() {
				task.execute();
			}
		}, task.getClass().getName());
	}

	private PeriodicTask(Context context, Runnable job, String key) {
		mPrefs = context.getSharedPreferences("periodic_tasks", Context.MODE_PRIVATE);
		mJob = job;
		mKey = key;
	}

	public void setPeriod(long period) {
		mPeriod = period;
	}

	public void setInterval(long interval) {
		setPeriod(interval);
	}

	/** Runs the job now whatever the time of its last run. */
	public void setRunImmediately(boolean runImmediately) {
		mRunImmediately = runImmediately;
	}

	public void execute() {
		long now = System.currentTimeMillis();
		long last = mPrefs.getLong(mKey, 0);
		// Also runs when the clock is behind the stored time. Example, in milliseconds: with
		// period 500 and last run 1000, now 1400 skips, now 1500 runs and now 900 runs. With the
		// default period of 0, the job runs on every call.
		if (mRunImmediately || now - last >= mPeriod || now < last) {
			// The time is written before the job runs, so a job that throws still counts as run.
			mPrefs.edit().putLong(mKey, now).commit();
			mJob.run();
		}
	}
}
