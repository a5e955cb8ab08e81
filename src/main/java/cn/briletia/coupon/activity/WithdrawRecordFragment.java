/*
 * Lists the account's withdrawals. The context is taken in onCreate and the adapter is built in
 * onCreateView. refresh, called from outside, sends a QueryWithdrawListTask and replaces the
 * adapter's rows with the returned list; a failure leaves the old rows shown.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.coupon.R;
import cn.briletia.coupon.model.WithdrawList;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.QueryWithdrawListTask;

import java.util.ArrayList;

/**
 * @description 提现记录显示: the account's withdrawals with their state, fetched on each refresh
 */
public class WithdrawRecordFragment extends Fragment {
	private Context mContext;
	private WithdrawRecordAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(mContext, R.layout.fragment_withdraw_recorde, null);
		ListView list = (ListView) view.findViewById(R.id.lv_withdraw_list);
		mAdapter = new WithdrawRecordAdapter();
		list.setAdapter(mAdapter);
		return view;
	}

	public void refresh() {
		// Before onCreate there is no context, so a refresh at that point is ignored instead of
		// building a task.
		if (mContext == null) {
			return;
		}
		// Declared final so the callback can read the task's parsed result.
		final QueryWithdrawListTask task = new QueryWithdrawListTask(mContext, APIHelper.getWithdrawListParam());
		task.setCallback(new HandlerMessageTask.Callback() {
			@Override
			public void onSuccess(HandlerMessageTask t, Object result) {
				WithdrawList list = task.getResult();
				// A null list is dropped, and so is a refresh that finishes before onCreateView
				// has built the adapter.
				if (list != null && mAdapter != null) {
					mAdapter.setData(list);
				}
			}

			@Override
			public void onFail(HandlerMessageTask t, Object result) {
			}
		});
		task.execute();
	}

	private class WithdrawRecordAdapter extends BaseAdapter {
		/**
		 * setData clears and refills this list, so each refresh replaces the rows instead of
		 * appending to them.
		 */
		private final ArrayList<WithdrawList.Withdraw> mData = new ArrayList<WithdrawList.Withdraw>();

		void setData(WithdrawList data) {
			mData.clear();
			// addAll takes the WithdrawList itself, which is a collection of Withdraw entries.
			mData.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so the list only displays and taps do nothing.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused; a new one is inflated only when none is offered.
				convertView = View.inflate(mContext, R.layout.list_item_withdraw_recorde, null);
			}
			WithdrawList.Withdraw w = mData.get(position);
			((TextView) convertView.findViewById(R.id.tv_withdraw_time)).setText(w.getTime());
			((TextView) convertView.findViewById(R.id.tv_withdraw_abstract)).setText(w.getInfo());
			((TextView) convertView.findViewById(R.id.tv_withdraw_status)).setText(w.getStatus());
			((TextView) convertView.findViewById(R.id.tv_withdraw_money)).setText(w.getMoney());
			return convertView;
		}
	}
}
