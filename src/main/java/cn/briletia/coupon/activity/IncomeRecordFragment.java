/*
 * Shows the account's income entries as a read-only list. On every resume, refresh pulls the
 * detail list from OfferWallDataManager and keeps only entries of type 1. It passes them to the
 * private adapter, which copies them and renders time, info, balance and money for each row.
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

import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.model.RecordDetailList;

import java.util.ArrayList;

public class IncomeRecordFragment extends Fragment {
	private Context mContext;
	private IncomeRecordAdapter mAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = View.inflate(mContext, R.layout.fragment_income_recorde, null);
		ListView incomeList = (ListView) view.findViewById(R.id.lv_income_list);
		// refresh uses mAdapter, which is set here. The fragment lifecycle calls onResume only
		// after onCreateView, so the adapter exists by then.
		mAdapter = new IncomeRecordAdapter(mContext);
		incomeList.setAdapter(mAdapter);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
	
	public void refresh() {
		ArrayList<RecordDetailList.RecordDetail> data = new ArrayList<RecordDetailList.RecordDetail>();
		RecordDetailList list = OfferWallDataManager.getIns(mContext).getDetailList();
		// When the manager has no list, the adapter keeps the rows it already shows.
		if (list != null) {
			for (RecordDetailList.RecordDetail d : list) {
				// Type 1 is the only type kept; entries of any other type are left out of this
				// list.
				if (d.getType() == 1) {
					data.add(d);
				}
			}
			mAdapter.setData(data);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class IncomeRecordAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<RecordDetailList.RecordDetail> mData = new ArrayList<RecordDetailList.RecordDetail>();
		
		public IncomeRecordAdapter(Context context) {
			mContext = context;
		}
		
		/**
		 * A null argument is ignored. Otherwise the adapter's own list is replaced by a copy, so
		 * later changes to the caller's list do not affect the rows.
		 */
		public void setData(ArrayList<RecordDetailList.RecordDetail> data) {
			if (data != null) {
				mData.clear();
				mData.addAll(data);
				notifyDataSetChanged();
			}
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (mData != null) {
				view = convertView;
				// A recycled row view is reused and all four TextViews are overwritten, so no text
				// from an earlier position remains.
				if (view == null) {
					view = View.inflate(mContext, R.layout.list_item_income_recorde, null);
				}
				
				TextView tvIncomeTime = (TextView) view.findViewById(R.id.tv_income_time);
				RecordDetailList.RecordDetail income = mData.get(position);
				tvIncomeTime.setText(income.getTime());
				
				TextView tvIncomeAbstract = (TextView) view.findViewById(R.id.tv_income_abstract);
				tvIncomeAbstract.setText(income.getInfo());
				
				TextView tvIncomeBalance = (TextView) view.findViewById(R.id.tv_income_balance);
				tvIncomeBalance.setText(income.getCurrent_balance());
				
				TextView tvIncomeMoney = (TextView) view.findViewById(R.id.tv_income_money);
				// Appending "" passes text to setText; a raw int would instead be taken as a
				// string resource id.
				tvIncomeMoney.setText(income.getMoney() + "");
			}
			return view;
		}
		
		public boolean isEnabled (int position) {
			return false; // 设置对应的列表项的lock属性为false，点击特定列表项时不触发onListItemClick事件  
		}
	}
}
