/*
 * Shows only the coupons the previous screen flagged and lets the user send them to the stored
 * email. onCreate looks up the brand by id, and if it is found, buildSelection copies each flagged
 * coupon into selectedCoupons and gives it a ticket count of 1. The total shown is the sum of
 * those counts. The email row opens the email settings, and the send button starts SendCouponsTask
 * only when an email is set and the total is between 1 and 60.
 */
package cn.briletia.coupon.activity.print;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.api.model.Brand;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseListActivity;
import cn.briletia.coupon.util.AppUtil;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.EmailSettingsHelper;
import cn.briletia.common.task.ApiTask;
import cn.briletia.common.widget.CommonToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印列表活动
 */
public class PrintConfirmActivity extends BaseListActivity {

	private Brand brand;
	private boolean[] printedFlags;
	/**
	 * Holds one entry per selected coupon, in the same order as selectedCoupons, and both
	 * updateTotal and totalCount sum it.
	 */
	int[] ticketCounts;
	int brandId;
	private TextView emailText;
	private TextView totalText;

	private LinearLayout emailLayout;
	private Button sendButton;

	private SendCouponsTask sendTask;

	private List selectedCoupons = new ArrayList();

	@Override
	protected List getDataList() {
		return selectedCoupons;
	}

	@Override
	protected BaseAdapter createAdapter(List data) {
		return new ConfirmCouponAdapter(this, this, data);
	}

	@Override
	protected int layoutId() {
		return R.layout.layout_print_confirm;
	}

	@Override
	protected void initViews() {
		super.initViews();

		emailText = (TextView)findViewById(R.id.email_text);
		totalText = (TextView)findViewById(R.id.total_text);

		emailLayout = (LinearLayout)findViewById(R.id.print_button);
		emailLayout.setOnClickListener(this);

		sendButton = (Button)findViewById(R.id.right_button);
		sendButton.setOnClickListener(this);
		showEmail();
	}

	@Override
	public ApiTask createApiTask() {
		// No load task is supplied, because the list is built locally from the flags in
		// buildSelection.
		return null;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == emailLayout) {
			EmailSettingsHelper.showEmailSetting(this, new EmailCallback(this));
		} else if (v == sendButton) {
			sendCoupons();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		brandId = getIntent().getIntExtra("EXTRA_BRAND_ID", -1);
		brand = CouponManager.getInstance().getBrand(brandId);
		// These are read before super.onCreate, so they are available to any hook the base calls
		// during its setup.
		printedFlags = getIntent().getBooleanArrayExtra("EXTRA_IS_PRINTED");
		super.onCreate(savedInstanceState);
		if (brand == null) {
			finish();
		} else {
			titleBar.setTitleText(brand.getName() == null ? "" : brand
					.getName());
			buildSelection();
		}
	}

	private void buildSelection() {
		List couponList = CouponManager.getInstance().getCoupons(brand.getId());
		int count = couponList.size();
		// Flags are read by coupon index, so only the first size() flags matter. For example,
		// flags set at 0 and 2 over three coupons select coupons 0 and 2, giving ticketCounts [1,
		// 1] and a total of 2.
		for (int i = 0; i < count; ++i) {
			if (printedFlags[i]) {
				selectedCoupons.add(couponList.get(i));
			}
		}
		// The base listed getDataList() before the selection was built.
		items.addAll(selectedCoupons);
		adapter.notifyDataSetChanged();
		ticketCounts = new int[selectedCoupons.size()];
		for (int i = 0; i < selectedCoupons.size(); ++i) {
			ticketCounts[i] = 1;
		}
		updateTotal();
	}

	final void showEmail() {
		String emailAddr = AppUtil.getEmail(this);
		if (emailAddr == null || emailAddr.equals("")) {
			emailText.setText("请点击设置您的邮箱");
		} else {
			emailText.setText(emailAddr);
		}
	}

	final void updateTotal() {
		int count = 0;
		for (int i = 0; i < ticketCounts.length; ++i) {
			count += ticketCounts[i];
		}
		totalText.setText(String.valueOf(count));
	}

	private void sendCoupons() {
		String email = AppUtil.getEmail(this);
		// Checks run in order: a missing email wins over an empty selection, which wins over an
		// oversize one.
		if (email == null || email.equals("")) {
			CommonToast.makeText(this, "请修改您的邮箱地址之后再次发送").show();
		} else if (noneSelected()) {
			CommonToast.makeText(this, "没有选择任何优惠券").show();
		} else if (tooManySelected()) {
			CommonToast.makeText(this, "发送的优惠券数量过多").show();
		} else {
			sendTask = new SendCouponsTask(this, this);
			sendTask.execute();
		}
	}

	private boolean noneSelected() {
		return totalCount() == 0;
	}

	private boolean tooManySelected() {
		// The limit is inclusive: a total of 60 is sent, and 61 is refused.
		return totalCount() > 60;
	}

	final int totalCount() {
		int count = 0;
		for (int i = 0; i < ticketCounts.length; ++i) {
			count += ticketCounts[i];
		}
		return count;
	}

}
