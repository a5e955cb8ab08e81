/*
 * Copies the invite figures from the finished InviteLoadTask into InviteActivity and rebinds its
 * views.
 */
package cn.briletia.coupon.activity;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.coupon.e.InviteLoadTask;
import cn.briletia.coupon.model.InviteInfo;

/** Shows the invite figures the server sent. */
class InviteInfoCallback implements HandlerMessageTask.Callback {
	private final InviteActivity mActivity;
	private final InviteLoadTask mTask;

	InviteInfoCallback(InviteActivity activity, InviteLoadTask task) {
		mActivity = activity;
		mTask = task;
	}

	@Override
	public void onSuccess(HandlerMessageTask task, Object result) {
		// The info is read from the task given at construction, not from the result argument. A
		// null value leaves the figures already shown.
		InviteInfo info = mTask.getResult();
		if (info != null) {
			mActivity.inviteInfo = info;
			mActivity.bindInviteInfo();
		}
	}

	/**
	 * A failure changes nothing on screen.
	 */
	@Override
	public void onFail(HandlerMessageTask task, Object result) {
	}
}
