/*
 * Lists one brand's coupons and tracks which ones the user picked for printing in a 256-slot
 * boolean array indexed by list position. The brand arrives as a serializable intent extra, and
 * without it the screen finishes after the base setup. Tapping a row opens PrintDetailActivity
 * with the flags, the brand id and the position under request code 8888. The flags array it
 * returns replaces the local one before the count and the list refresh. The print button passes
 * the current flags and brand id to PrintConfirmActivity, but only when at least one flag is set.
 */
package cn.briletia.coupon.activity.print;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.api.model.Brand;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseListActivity;
import cn.briletia.coupon.app.AppComponents;
import cn.briletia.coupon.task.CouponLoadTask;
import cn.briletia.coupon.task.CouponTask;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.widget.TipPopup;
import cn.briletia.coupon.widget.TipsView;
import cn.briletia.common.task.ApiTask;
import cn.briletia.common.widget.CommonToast;

import java.util.List;

import org.json.JSONObject;

/**
 * 点击一个商铺之后的打印优惠券的Activity
 */
public class PrintActivity extends BaseListActivity {

	private Brand brand;
	private int sourceType;

	private LinearLayout printButton;
	private LinearLayout addedAnchor;
	private TextView countText;

	/**
	 * Selection flags shared by position with the detail and confirm screens. countPrinted scans
	 * exactly 256 entries, so any array that replaces this one must be at least that long.
	 */
	boolean[] printedFlags;

	@Override
	protected BaseAdapter createAdapter(List data) {
		return new BrandCouponAdapter(this, this, data);
	}

	@Override
	protected List getDataList() {
		// Returns null instead of touching brand when no brand extra was supplied.
		return brand == null ? null : CouponManager.getInstance().getCoupons(brand.getId());
	}

	@Override
	protected void setupLeftButton() {
		bindBackButton(titleBar.getLeftButton());
	}

	@Override
	protected void initViews() {
		super.initViews();

		printButton = (LinearLayout)findViewById(R.id.print_button);
		printButton.setOnClickListener(this);

		addedAnchor = (LinearLayout)findViewById(R.id.print_anchor);

		countText = ((TextView)findViewById(R.id.count));
	}

	@Override
	protected int layoutId() {
		return R.layout.layout_main_list;
	}

	@Override
	protected void updateTitle() {
		titleBar.setTitleText(brand.getName() == null ? "" : brand.getName());
		super.updateTitle();
	}

	public CouponTask createTask() {
		CouponLoadTask task = new CouponLoadTask(this, sourceType, this.brand
				.getId());
		task.setShowCodeMsg(false);

		// The loading state is switched on as a side effect of building the task, so each call to
		// createTask, including through createApiTask, marks the screen as loading.
		setLoading(true);
		return task;
	}

	@Override
	protected String buildRequestExtra() {
		JSONObject extra = new JSONObject();

		try {

			// Any failure while reading or resolving the source is swallowed, and the method then
			// returns the JSON without a from key, for example an empty object.
			String source = this.getIntent().getStringExtra("extra_from");

			extra.put("from",
					AppComponents.getInstance(this).getSourceResolver().resolve(source));

		} catch (Exception e) {
		}
		return extra.toString();
	}

	@Override
	public void showEmptyState(int state, TipsView stateView) {
		super.showEmptyState(state, stateView);
		// Only RESULT_EMPTY gets the shop-specific wording and the click listener. Other states keep
		// the base text.
		if (state == RESULT_EMPTY) {
			stateView.setContent("该商铺暂时没有优惠券");
			stateView.setTips("去查看其他的店铺吧");
			stateView.setOnClickListener(new EmptyTipsListener(this));
		}
	}

	@Override
	public ApiTask createApiTask() {
		return createTask();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 8888 is the request code used in onItemClick. The detail screen returns its flags
		// array, which replaces this one before the count and list are refreshed.
		if (requestCode == 8888) {
			printedFlags = data
					.getBooleanArrayExtra("EXTRA_IS_PRINTED");
			updateCount();
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == printButton) {
			// 确认打印
			if (countPrinted() == 0) {
				CommonToast.makeText(this, "您还没有选择任何需要打印的优惠券").show();
			} else {
				Intent intent = new Intent(this, PrintConfirmActivity.class);
				intent.putExtra("EXTRA_IS_PRINTED",
						printedFlags);
				intent.putExtra("EXTRA_BRAND_ID",
						brand.getId());
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// sourceType and brand are filled before super.onCreate, so hooks such as getDataList,
		// createTask and updateTitle see them if the base calls them during its own setup.
		sourceType = getSourceType();

		brand = (Brand)getIntent().getSerializableExtra("EXTRA_BRAND");
		printedFlags = new boolean[256];
		for (int i = 0; i < printedFlags.length; ++i) {
			printedFlags[i] = false;
		}
		super.onCreate(savedInstanceState);
		if (brand == null) {
			finish();
		} else {
			// Runs after super.onCreate because it writes to countText, which initViews assigns.
			updateCount();
		}
	}

	final void updateCount() {
		countText.setText(String.valueOf(countPrinted()));
	}

	private int countPrinted() {
		int count = 0;
		// Counts set flags over a fixed 256 slots rather than over the coupon list size. For
		// example, flags set at 0 and 3 give a count of 2.
		for (int i = 0; i < 256; ++i) {
			if (printedFlags[i]) {
				++count;
			}

		}
		return count;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (parent == listView) {
			Intent intent = new Intent(this, PrintDetailActivity.class);
			intent.putExtra("EXTRA_IS_PRINTED", printedFlags);
			intent.putExtra("EXTRA_BRAND_ID", brand.getId());
			intent.putExtra("EXTRA_POSITION", position);
			startActivityForResult(intent, 8888);
		}
	}

	final void showAddedTip() {
		LayoutInflater inflater = this.getLayoutInflater();
		View tipView = inflater.inflate(R.layout.tip_view, null);
		TextView msgText = (TextView)tipView.findViewById(R.id.msg);
		msgText.setText("您已添加一张优惠券");
		TipPopup popup = new TipPopup(this);
		// The tip disappears 1000 ms after being shown and drops down below the anchor layout.
		popup.setDismissDelay(1000L);
		popup.setContentView(tipView);
		popup.showAsDropDown(addedAnchor);
	}
}
