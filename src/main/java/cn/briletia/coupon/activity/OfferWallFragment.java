/*
 * Shows the account name and balance from OfferWallDataManager's stored copy and refreshes that
 * copy on every resume and on each refresh request. refresh runs one QueryInfoTask at a time; on
 * success its four results go into the manager in one updateAll call before showInfo redraws. Five
 * clickable views each open one activity.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.model.UserInfo;
import cn.briletia.coupon.model.UserMoney;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.QueryInfoTask;

/**
 * 赚钱 (task wall) tab: the account and its balance, and the way to the task list, withdraw, bonus,
 * account and records screens.
 */
public class OfferWallFragment extends BaseFragment implements MainActivity.RefreshFragment {
	private QueryInfoTask mInfoTask;

	@Override
	protected int getLayout() {
		return R.layout.fragment_offerwall;
	}

	@Override
	protected void initElement() {
		super.initElement();
		setTitle(R.drawable.img_title_offer);
		int[] ids = { R.id.fl_quick_task, R.id.ll_withdraw, R.id.ll_banner, R.id.edit, R.id.tv_income };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// Draws the stored data at once, so a known balance appears before any network answer.
		showInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void refresh() {
		// A running query is never started twice; a pending or finished task is replaced by a new
		// one.
		if (mInfoTask != null && mInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		mInfoTask = new QueryInfoTask(getActivity(), APIHelper.getBasicParam(), APIHelper.getUserMoneyParam(),
				APIHelper.getNewsFeedParam());
		mInfoTask.setCallback(new HandlerMessageTask.Callback() {
			@Override
			public void onSuccess(HandlerMessageTask task, Object result) {
				OfferWallDataManager.getIns(getActivity()).updateAll(mInfoTask.getUserInfo(),
						mInfoTask.getBasicConfig(), mInfoTask.getNewsFeed(), mInfoTask.getUserMoney());
				showInfo();
			}

			@Override
			public void onFail(HandlerMessageTask task, Object result) {
			}
		});
		mInfoTask.execute();
	}

	/** Shows the stored account and balance; the loading view stays until there is a balance. */
	private void showInfo() {
		// The task can finish after the view is gone or the fragment is detached; either case
		// skips drawing.
		if (mView == null || getActivity() == null) {
			return;
		}
		OfferWallDataManager manager = OfferWallDataManager.getIns(getActivity());
		UserInfo info = manager.getUserInfo();
		UserMoney money = manager.getMoney();
		if (info != null) {
			((TextView) findViewById(R.id.user_num)).setText("账号：" + info.getUsername());
		}
		// The loading view and the normal panel swap on whether any balance is stored; the account
		// line is set on its own whenever info exists.
		findViewById(R.id.fl_loading).setVisibility(money == null ? View.VISIBLE : View.GONE);
		findViewById(R.id.rl_normal).setVisibility(money == null ? View.GONE : View.VISIBLE);
		if (money != null) {
			((TextView) findViewById(R.id.tv_balance)).setText("￥" + money.getBalance());
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.fl_quick_task:
			target = TaskListActivity.class;
			break;
		case R.id.ll_withdraw:
			target = WithdrawActivity.class;
			break;
		case R.id.ll_banner:
			target = BonusActivity.class;
			break;
		case R.id.edit:
			target = EditInfoActivity.class;
			break;
		case R.id.tv_income:
			target = RecordesActivity.class;
			break;
		// Other ids go to the base handler, and no activity is started.
		default:
			super.onClick(v);
			return;
		}
		startActivity(new Intent(getActivity(), target));
	}
}
