/*
 * Wires pull-to-refresh lists to tasks. One call sets the listener and an optional mode. The other
 * wraps a task's callback so the list stops its spinner whether the task succeeds or fails.
 */
package cn.briletia.coupon.util;

import android.view.View;

import cn.briletia.common.asynctask.HandlerMessageTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh set-up shared by the coupon lists.
 */
public class PullToRefreshUtils {

	/** Sets the refresh listener and, when given, the mode. */
	public static <T extends View> void initRefreshableView(PullToRefreshBase<T> view,
			PullToRefreshBase.OnRefreshListener<T> listener, PullToRefreshBase.Mode mode) {
		view.setOnRefreshListener(listener);
		if (mode != null) {
			view.setMode(mode);
		}
	}

	/** Ends the view's refreshing state when the task ends, keeping the task's own callback. */
	public static void wrapPullToRefreshComplete(HandlerMessageTask task, final PullToRefreshBase<?> view) {
		if (task == null || view == null) {
			return;
		}
		// The callback is read now, so this must run after the task's own callback is set. A later
		// setCallback replaces the wrapper, and onRefreshComplete is then not called.
		final HandlerMessageTask.Callback callback = task.getCallback();
		task.setCallback(new HandlerMessageTask.Callback() {
			@Override
			public void onSuccess(HandlerMessageTask t, Object result) {
				view.onRefreshComplete();
				if (callback != null) {
					callback.onSuccess(t, result);
				}
			}

			@Override
			public void onFail(HandlerMessageTask t, Object result) {
				view.onRefreshComplete();
				if (callback != null) {
					callback.onFail(t, result);
				}
			}
		});
	}
}
