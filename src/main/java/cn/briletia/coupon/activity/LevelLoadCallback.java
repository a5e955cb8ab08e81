/*
 * Handles the end of a LevelLoadTask. On success, a non-null table is saved under mType through
 * the activity's levelHelper, set as the activity's levelList and redrawn with refreshList. A null
 * result or a failure leaves both the stored and the shown table as they were.
 */
package cn.briletia.coupon.activity;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.coupon.e.LevelLoadTask;
import cn.briletia.coupon.model.LevelList;

/** Keeps the level table the server sent and shows it. */
class LevelLoadCallback implements HandlerMessageTask.Callback {
	private final LevelActivity mActivity;
	private final LevelLoadTask mTask;
	private final int mType;

	LevelLoadCallback(LevelActivity activity, LevelLoadTask task, int type) {
		mActivity = activity;
		mTask = task;
		mType = type;
	}

	@Override
	public void onSuccess(HandlerMessageTask task, Object result) {
		LevelList list = mTask.getResult();
		if (list != null) {
			mActivity.levelHelper.saveLevelList(mType, list);
			mActivity.levelList = list;
			mActivity.refreshList();
		}
	}

	@Override
	public void onFail(HandlerMessageTask task, Object result) {
	}
}
