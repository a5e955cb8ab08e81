/*
 * Static helpers for the invite screens: initRefreshView sets a pull-to-refresh view's three
 * labels and its listener, and bindTask links a BaseLoadTask to a view so that the view's refresh
 * animation stops when the task ends.
 */
package cn.briletia.coupon.f;

import android.view.View;

import cn.briletia.coupon.e.BaseLoadTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Wires pull-to-refresh views to the invite screens' load tasks.
 */
public class LoadingHelper {

	/** labels: pull, refreshing, release; null for the default ones */
	public static <T extends View> void initRefreshView(PullToRefreshBase<T> view,
			PullToRefreshBase.OnRefreshListener<T> listener, String[] labels) {
		// A labels array given in place of null must hold at least three entries, or the next
		// lines throw.
		if (labels == null) {
			labels = new String[] { "下拉刷新", "正在刷新…", "释放开始刷新" };
		}
		view.getLoadingLayoutProxy().setPullLabel(labels[0]);
		view.getLoadingLayoutProxy().setRefreshingLabel(labels[1]);
		view.getLoadingLayoutProxy().setReleaseLabel(labels[2]);
		view.setOnRefreshListener(listener);
	}

	/** stops view's refreshing when task ends; showLoading shows the task's loading dialog */
	public static void bindTask(BaseLoadTask task, final PullToRefreshBase<?> view, boolean showLoading) {
		// This overrides whatever dialog setting the task had, including LevelLoadTask's default
		// of no dialog.
		task.setShowProgessDialog(showLoading);
		if (view != null) {
			// Runs after the task's callback, whether it succeeded or failed, so the pull
			// indicator always stops; a null view adds nothing.
			task.addEndAction(new Runnable() {
				@Override
				public void run() {
					view.onRefreshComplete();
				}
			});
		}
	}
}
