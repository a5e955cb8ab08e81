/*
 * Shows the earnings detail records that OfferWallDataManager holds locally, in a list that cannot
 * be clicked. The context is captured in onCreate and used for all inflation. onResume calls
 * refresh, which copies the stored list into the adapter's own RecordDetailList, so each return to
 * the fragment redisplays the latest stored records.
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

/**
 * @description 收益明细记录显示
 */
public class DetailsRecordFragment extends Fragment {

	private ListView mDetailsList;
	private Context mContext;
	private DetailsRecordAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView and onResume, so mContext is set before any inflation
		// or refresh uses it.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = View.inflate(mContext, R.layout.fragment_details_recorde, null);
		mDetailsList = (ListView) view.findViewById(R.id.lv_details_list);
		mAdapter = new DetailsRecordAdapter(mContext);
		mDetailsList.setAdapter(mAdapter);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
	
	/**
	 * refresh depends on mAdapter, which onCreateView creates; a null list from the manager keeps
	 * the rows already shown.
	 */
	public void refresh() {
		RecordDetailList data = OfferWallDataManager.getIns(mContext).getDetailList();
		if (data != null) {
			mAdapter.setData(data);
			mAdapter.notifyDataSetChanged();
		}
	}

	private class DetailsRecordAdapter extends BaseAdapter {
		/**
		 * Starts as an empty list, so getCount returns 0 before any data arrives.
		 */
		private RecordDetailList mData = new RecordDetailList();
		private Context mContext;

		public DetailsRecordAdapter(Context context) {
			mContext = context;
		}

		public void setData(RecordDetailList data) {
			if (data != null) {
				// Entries are copied into this adapter's own list instead of keeping the list that
				// was passed in.
				mData.clear();
				mData.addAll(data);
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.list_item_details_recorde, null);
			}
			if (getCount() == 0 || position > getCount() || mData == null) {
				return null;
			}
			RecordDetailList.RecordDetail detail = mData.get(position);
			if (detail != null) {
				TextView tvDetailsTime = (TextView) convertView.findViewById(R.id.tv_details_time);
				tvDetailsTime.setText(detail.getTime());
				TextView tvDetailsAbstract = (TextView) convertView.findViewById(R.id.tv_details_abstract);
				tvDetailsAbstract.setText(detail.getInfo());
				TextView tvDetailsBalance = (TextView) convertView.findViewById(R.id.tv_details_balance);
				tvDetailsBalance.setText(detail.getCurrent_balance());
				TextView tvDetailsMoney = (TextView) convertView.findViewById(R.id.tv_details_money);
				tvDetailsMoney.setText(detail.getMoney() + "");
				// Positive amounts are shown in green; zero or negative amounts are shown in
				// orange.
				if (detail.getMoney() > 0) {
					tvDetailsMoney.setTextColor(getResources().getColor(R.color.text_green));
				} else {
					tvDetailsMoney.setTextColor(getResources().getColor(R.color.text_orange));
				}
			} else {
				return null;
			}

			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so rows neither react to taps nor show a selection highlight.
			return false;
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

	}

}
