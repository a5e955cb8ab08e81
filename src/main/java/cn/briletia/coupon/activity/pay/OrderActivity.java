/*
 * Confirms an order passed in through the intent: the user picks a quantity from 1 to 10 and a
 * payment channel, then submits through OrderSubmitTask. orderInfo is the state the handlers
 * share: onCheckedChanged writes its payType, updateCount its quantity and bindOrder its
 * brandName, and the submit path reads all of them. A tap on submit passes three checks in order
 * (a chosen payment type, a logged-in user, then an optional notice dialog) before submitOrder
 * starts the task. A task that is already running blocks a second submit.
 */
package cn.briletia.coupon.activity.pay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.briletia.common.util.DensityUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.CommonToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseActivity;
import cn.briletia.coupon.activity.pay.OrderRecorder.OrderInfo;
import cn.briletia.coupon.activity.profile.LoginActivity;
import cn.briletia.coupon.util.UserInfo;
import cn.briletia.coupon.util.UserManager;
import cn.briletia.coupon.widget.DotTextViewGroup;

import com.a.a.a_2;

/**
 * 订单确认界面。
 */
public class OrderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/** 订单信息。 */
	OrderInfo orderInfo = null;

	/** 最大购买数量。 */
	private int maxCount = 10;
	/** 最小购买数量。 */
	private int minCount = 1;

	/**
	 * Bound once in initViews; every method that writes to the screen assumes these are already
	 * set.
	 */
	private TextView orderNameText;
	private TextView priceText;
	private TextView countText;
	private TextView unitPriceText;
	private TextView descriptionText;

	/**
	 * The plus and minus controls; updateCount enables or disables them to show whether the
	 * quantity can still move that way.
	 */
	private View increaseButton;
	private View decreaseButton;
	private RadioGroup paymentGroup;

	private TextView totalText;
	private Button submitButton;

	/**
	 * Kept so submitOrder can tell whether an earlier submit is still running.
	 */
	private OrderSubmitTask submitTask;

	/**
	 * 更新购买数量。
	 * @param offset 增加的数量。
	 */
	private void updateCount(int offset) {
		// The new count is clamped to [minCount, maxCount], and the button pointing past the limit
		// is disabled; e.g. quantity 10 plus 1 gives 11, which is clamped to 10 and turns off
		// increase. Both buttons are enabled first so that leaving a limit turns the other one
		// back on.
		int count = orderInfo.quantity + offset;
		increaseButton.setEnabled(true);
		decreaseButton.setEnabled(true);
		
		// The max check comes first, so a count equal to maxCount only disables increase, even
		// when the range is a single value.
		if (count >= maxCount) {
			count = maxCount;
			increaseButton.setEnabled(false);
		} else if (count <= minCount) {
			count = minCount;
			decreaseButton.setEnabled(false);
		}

		// The clamped value is written back, so getTotal and the parcel always see a quantity
		// inside the range.
		orderInfo.quantity = count;
		double total = orderInfo.getTotal();

		countText.setText(String.valueOf(orderInfo.quantity));
		// This line shows the total, not the unit price: price 12.5 with quantity 3 gives "￥37.5",
		// with one decimal place.
		unitPriceText.setText("￥" + String.format("%.1f", total));

		// The first three characters (the label before ￥) are drawn at 14dp, and the currency sign
		// and amount from index 3 to the end at 24dp.
		SpannableStringBuilder s = new SpannableStringBuilder("总金额￥" + String.format("%.1f", total));
		s.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(this, 14f)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(this, 24f)), 3, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalText.setText(s);
	}

	/**
	 * 绑定订单中的商品。
	 */
	private void bindOrder() {
		orderNameText.setText(orderInfo.getCouponName());
		priceText.setText("￥" + orderInfo.getPrice());
		descriptionText.setText(orderInfo.getDescription());
		// An offset of 0 only reapplies the clamp and refreshes the text; a quantity of 0 from the
		// intent becomes 1 here.
		updateCount(0);

		// This runs on every onResume, so coming back from LoginActivity picks up the name of the
		// user who has just logged in.
		UserInfo user = UserManager.getInstance().getUserInfo(this);
		if (user != null) {
			orderInfo.brandName = user.name;
		} else {
			orderInfo.brandName = "未登录";
		}
	}

	/**
	 * 提交订单。
	 */
	final void submitOrder() {
		// A running task means a submit is already in flight, so a repeated tap is ignored.
		if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}

		// The task is built before the channel check; when the Alipay branch returns early it is
		// never executed.
		submitTask = new OrderSubmitTask(this, this, orderInfo);
		switch (orderInfo.payType) {
		case OrderInfo.PAYTYPE_ALIPAY:
			// For Alipay, the submit goes ahead only when a() on a_2 returns true; otherwise the
			// method returns without starting the task.
			a_2 checker = new a_2(this);
			if (!checker.a()) {
				return;
			}
			break;
		default:
			break;
		}

		// The callback must be attached before execute so that it receives the result.
		submitTask.setCallback(new OrderSubmitCallback(this));
		submitTask.execute();
	}

	/**
	 * 显示确认对话框。
	 * @param notice 注意事项。
	 */
	private void showConfirmDialog(String notice) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("下单注意事项");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		
		// This dialog only supplies a themed context for inflating the custom view; builder.show()
		// below creates and shows a separate dialog.
		AlertDialog dialog = builder.create();
		LayoutInflater inflater = (LayoutInflater) dialog.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		DotTextViewGroup view = (DotTextViewGroup) inflater.inflate(R.layout.alert_dialog_dot, null);
		builder.setView(view);
		view.setText(notice);
		
		builder.setNegativeButton("取消", null);
		// Cancel just closes the dialog; confirm hands over to ConfirmOrderListener, which holds
		// this activity.
		builder.setPositiveButton("确认", new ConfirmOrderListener(this));
		builder.show();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order;
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleBar.setTitleText("订单确认");
		titleBar.setOnClickListenerLeft(this);
		titleBar.setOnClickListenerRight(this);

		orderNameText = (TextView) findViewById(R.id.order_detail_name);
		priceText = (TextView) findViewById(R.id.order_detail_price);
		countText = (TextView) findViewById(R.id.order_count_text);
		unitPriceText = (TextView) findViewById(R.id.order_count_unit_price);
		descriptionText = (TextView) findViewById(R.id.order_description_text);

		increaseButton = findViewById(R.id.order_count_increase);
		increaseButton.setOnClickListener(this);
		decreaseButton = findViewById(R.id.order_count_decrease);
		decreaseButton.setOnClickListener(this);

		paymentGroup = (RadioGroup) findViewById(R.id.order_payment_group);
		paymentGroup.setOnCheckedChangeListener(this);
		// check() fires onCheckedChanged, which sets orderInfo.payType to Alipay by default; this
		// only takes effect because onCreate sets orderInfo before initViews can run.
		paymentGroup.check(R.id.order_payment_alipay);

		totalText = (TextView) findViewById(R.id.order_total_text);
		submitButton = (Button) findViewById(R.id.order_money_submit);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so that orderInfo is already present when the views are set
		// up and the default payment option is applied.
		orderInfo = (OrderInfo) getIntent().getParcelableExtra("extra_order_info_order");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A missing order closes the screen here instead of in onCreate, so bindOrder never runs
		// with a null orderInfo.
		if (orderInfo == null) {
			finish();
		} else {
			bindOrder();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// IDs outside the two known options leave payType unchanged.
		if (group == paymentGroup && orderInfo != null) {
			switch (checkedId) {
			case R.id.order_payment_alipay:
				orderInfo.payType = OrderInfo.PAYTYPE_ALIPAY;
				break;
			case R.id.order_payment_union_pay:
				orderInfo.payType = OrderInfo.PAYTYPE_UNION_PAY;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == increaseButton) {
			updateCount(1);
		} else if (v == decreaseButton) {
			updateCount(-1);
		} else if (v == submitButton) {
			// payType 0 means no channel has been chosen.
			if (!orderInfo.hasPayType()) {
				CommonToast.makeText(this, "请选择支付方式").show();
				return;
			}

			// A user who is not logged in goes to the login screen; the order stays here and can
			// be submitted after onResume rebinds it.
			if (!UserManager.getInstance().isLoggedIn(this)) {
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}

			// 检查是否包含注意事项。
			String notice = orderInfo.getNotice();
			// An order with a non-empty notice must be confirmed in the dialog; otherwise it is
			// submitted straight away.
			if (StringUtils.isNotEmpty(notice)) {
				// 显示注意事项。
				showConfirmDialog(notice);
			} else {
				submitOrder();
			}
		}
	}

}
