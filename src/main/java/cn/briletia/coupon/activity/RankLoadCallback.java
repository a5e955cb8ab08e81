/*
 * On success, a non-null RankLoadTask result is copied into DiscipleRankActivity.rank and drawn
 * with bindRank; a null result or a failure leaves the current ranking untouched.
 */
package cn.briletia.coupon.activity;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.coupon.e.RankLoadTask;
import cn.briletia.coupon.model.DiscipleRank;

/** Shows the ranking the server sent. */
class RankLoadCallback implements HandlerMessageTask.Callback {
	private final DiscipleRankActivity mActivity;
	private final RankLoadTask mTask;

	RankLoadCallback(DiscipleRankActivity activity, RankLoadTask task) {
		mActivity = activity;
		mTask = task;
	}

	@Override
	public void onSuccess(HandlerMessageTask task, Object result) {
		DiscipleRank rank = mTask.getResult();
		if (rank != null) {
			mActivity.rank = rank;
			mActivity.bindRank();
		}
	}

	@Override
	public void onFail(HandlerMessageTask task, Object result) {
	}
}
