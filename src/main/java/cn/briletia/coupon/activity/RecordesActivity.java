/*
 * Shows a user's records in three tabs, each backed by a fragment declared in the layout, and
 * reloads them from the server on every resume and every tap of the refresh icon. A successful
 * query is handed to the shared OfferWallDataManager, and then each of the three fragments is told
 * to refresh. While a query is running, the refresh icon spins and cannot be clicked, and both the
 * success and the failure callbacks undo that.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.model.RecordDetailList;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.task.QueryRecordDetailListTask;

public class RecordesActivity extends BaseActivity implements View.OnClickListener {

	private DetailsRecordFragment mDetailsRecordFragment;
	private IncomeRecordFragment mIncomeRecordFragment;
	private WithdrawRecordFragment mWithdrawRecordFragment;
	private TabHost mTabHost;
	private ImageView mIvBack;
	private ImageView mIvRefresh;
	private Animation mAnimRefresh;
	
	private static final String TAG_DETAILS = "details";
	private static final String TAG_INCOME = "income";
	private static final String TAG_WITHDRAW = "withdraw";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordes);
		// The fragments come from the layout's fragment tags, so these lookups need setContentView
		// to have run first. Their ids are reused as tab content in getTabSpec.
		mDetailsRecordFragment = (DetailsRecordFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_details_record);
		mIncomeRecordFragment = (IncomeRecordFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_income_record);
		mWithdrawRecordFragment = (WithdrawRecordFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_withdraw_record);
		
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvRefresh = (ImageView) findViewById(R.id.iv_refresh);
		// The rotation is loaded once and reused by every refresh. The linear interpolator keeps
		// the spin at a constant speed.
		mAnimRefresh = AnimationUtils.loadAnimation(this, R.anim.anticlockwise_rotation);
        mAnimRefresh.setInterpolator(new LinearInterpolator());
        mIvRefresh.setAnimation(mAnimRefresh);
		
		mIvBack.setOnClickListener(this);
		mIvRefresh.setOnClickListener(this);
		
		// setup() must be called before addTab on a TabHost found by id outside a TabActivity. The
		// tabs appear in the order they are added: details, income, withdraw.
		mTabHost.setup();
		

		mTabHost.addTab(getTabSpec(mTabHost, TAG_DETAILS));
		mTabHost.addTab(getTabSpec(mTabHost, TAG_INCOME));
		mTabHost.addTab(getTabSpec(mTabHost, TAG_WITHDRAW));
		
		
	}
	
	  
    @Override
	protected void onResume() {
		super.onResume();
		refresh();
	}
    
    /**
     * Builds a tab whose indicator is an inflated view showing the tab's label and whose content
     * is the matching fragment's container id. A tag other than the three constants leaves the
     * spec without content, and TabHost refuses such a spec when it is added.
     */
    private TabHost.TabSpec getTabSpec(TabHost tabHost, String tag){
    	TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
    	View view = View.inflate(this, R.layout.item_recordes_tab_indicator, null);
		TextView tvTab = (TextView)view.findViewById(R.id.tv_tab);
		if(tag.equals(TAG_INCOME)){
			tvTab.setText("收入");
			tabSpec.setContent(R.id.fragment_income_record);
		}else if(tag.equals(TAG_WITHDRAW)){
			tvTab.setText("提现");
			tabSpec.setContent(R.id.fragment_withdraw_record);
		}else if(tag.equals(TAG_DETAILS)){
			tvTab.setText("流水");
			tabSpec.setContent(R.id.fragment_details_record);
		}
		tabSpec.setIndicator(view);
		return tabSpec;
    }
    
    private void refresh(){
    	mIvRefresh.startAnimation(mAnimRefresh);
    	// Disabling the icon keeps a second tap from starting an overlapping query. Both callbacks
    	// re-enable it.
    	mIvRefresh.setClickable(false);
    	final QueryRecordDetailListTask recordTask = new QueryRecordDetailListTask(this, APIHelper.getRecordDetailList(null));
    	recordTask.setCallback(new HandlerMessageTask.Callback() {
			
			@Override
			public void onSuccess(HandlerMessageTask task, Object result) {
				RecordDetailList detailList = recordTask.getResult();
				// A null result leaves the stored list and the fragments as they were, but the
				// spinner is still stopped below.
				if(detailList != null){
					OfferWallDataManager.getIns(RecordesActivity.this).updateDetailList(detailList);
					mDetailsRecordFragment.refresh();
					mIncomeRecordFragment.refresh();
					mWithdrawRecordFragment.refresh();
				}
				mIvRefresh.clearAnimation();
				mIvRefresh.setClickable(true);
			}
			
			@Override
			public void onFail(HandlerMessageTask task, Object resultCode) {
				mIvRefresh.clearAnimation();
				mIvRefresh.setClickable(true);
			}
		});
    	recordTask.execute();
    }

	@Override
	public void onClick(View v) {
		if(v == mIvBack){
			finish();
		}else if(v == mIvRefresh){
			refresh();
		}else{
			super.onClick(v);
		}
	}
    
}
