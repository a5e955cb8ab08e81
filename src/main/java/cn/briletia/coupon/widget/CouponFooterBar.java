/*
 * Footer bar for a coupon screen that shows either a purchase button with a sale countdown or a
 * use button for audio coupons. bind stores the coupon and its optional record and picks a mode
 * through CouponRecordUtil.getMode. It then hides the bar, or inflates the layout and calls
 * refresh, which dispatches to the renderer for that mode. The purchase path can schedule
 * countdown refreshes on the main-thread handler. Button clicks open the coupon detail fragment or
 * the order activity, and logo clicks send a broadcast. refresh and updateCountdown rely on mode,
 * coupon and the views, so they need a prior successful bind.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.api.model.Coupon;
import cn.briletia.api.model.CouponRecord;
import cn.briletia.api.model.CouponStatus;
import cn.briletia.common.util.TimeUtils;
import cn.briletia.common.widget.CommonToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.CouponDetailFragment;
import cn.briletia.coupon.activity.pay.OrderActivity;
import cn.briletia.coupon.activity.pay.OrderRecorder;
import cn.briletia.coupon.util.CouponRecordUtil;
import cn.briletia.coupon.util.CouponMode;
import cn.briletia.coupon.util.DeviceCapabilities;

public class CouponFooterBar extends RelativeLayout implements View.OnClickListener {
	Context context;

	/**
	 * Unit labels for year, month, day, hour, minute and second, in the same order as unitMillis.
	 */
	private static String[] unitNames = { "年", "月", "天", "时", "分", "秒" };
	/**
	 * A year counts as 360 days (31104000000 = 360 × 86400000) and a month as 30 days
	 * (2592000000).
	 */
	private static long[] unitMillis = { 31104000000l, 2592000000l, 86400000l,
			3600000, 60000, 1000 };
	/**
	 * At most three units are shown, starting from the first non-zero one.
	 */
	private static int maxUnits = 3;

	private Button button;
	private TextView textView;
	private View logoView;
	private Coupon coupon;
	private CouponRecord couponRecord;
	private CouponMode mode;
	private Handler handler;
	private OnGetOrderInfoListener orderInfoListener;

	private FragmentManager.OnBackStackChangedListener backStackListener = new BackStackChangeListener(
			this);

	public CouponFooterBar(Context context, AttributeSet attrs) {
		this(context, attrs, 2130772002);
	}

	public CouponFooterBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stays hidden until bind finds a mode.
		setVisibility(GONE);
		// Bound to the main looper, so delayed countdown tasks run on the UI thread.
		handler = new Handler(context.getMainLooper());
		this.context = context;
		setOnClickListener(this);
	}

	/**
	 * Builds a text such as "1天1时1分" with each number enlarged 1.8 times. Trace for 90061000 ms:
	 * year and month are 0 and skipped; day is 1 (remainder 3661000); hour is 1 (remainder 61000);
	 * minute is 1. That reaches three units, so the seconds are dropped, which truncates rather
	 * than rounds.
	 */
	private static SpannableStringBuilder formatDuration(long milliseconds) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		boolean leadingZeros = true;
		for (int i = 0, units = 0; i < unitMillis.length && units < maxUnits; i++) {
			int unit = (int) (milliseconds / unitMillis[i]);
			// Only year, month and day can be skipped as leading zeros, since i must be below 6 −
			// 3 = 3. Hour, minute and second therefore always appear, so 5000 ms gives "0时0分5秒"
			// and 0 gives "0时0分0秒".
			if (leadingZeros && unit == 0 && i < unitMillis.length - maxUnits) {
				continue;
			}
			leadingZeros = false;
			units++;
			milliseconds = milliseconds % unitMillis[i];
			String unitName = unitNames[i];
			int start = builder.length();
			builder.append("" + unit);
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.8f);
			builder.setSpan(sizeSpan, start, builder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(unitName);
		}
		return builder;
	}

	private void setupView() {
		int resid = 0;
		// Both known modes use the same layout. Any other mode inflates nothing and leaves the
		// view fields null.
		switch (mode) {
		case AudioUse:
			resid = R.layout.coupon_footer_bar;
			break;
		case Purchase:
			resid = R.layout.coupon_footer_bar;
			break;
		default:
			break;
		}
		if (resid > 0) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(resid, this);
			// The layout has to provide these platform ids (icon, content, button1), or the
			// lookups return null and the listener setup throws.
			logoView = findViewById(android.R.id.icon);
			logoView.setOnClickListener(this);
			textView = (TextView) findViewById(android.R.id.content);
			button = (Button) findViewById(android.R.id.button1);
			button.setOnClickListener(this);
		}
		refresh();
	}

	/**
	 * Switching on a null mode throws NullPointerException, which is why bind calls this only when
	 * mode is non-null.
	 */
	final void refresh() {

		switch (mode) {
		case AudioUse:
			// 音频券
			showAudioUseState();
			break;
		case Purchase:
			showPurchaseState();
			break;
		default:
			break;
		}

	}

	private void showPurchaseState() {
		setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE, so the logo keeps its space in the layout.
		logoView.setVisibility(View.INVISIBLE);
		if (CouponRecordUtil.isSoldOut(context, coupon)) {
			button.setText("已售光");
			button.setEnabled(false);
		} else {
			button.setText("购买");
			button.setEnabled(true);
		}
		// Runs after the sold-out check and may override the button with the ended state.
		updateCountdown();
	}

	/**
	 * Checks in order: a record, then a configured use limit, then plain expiry. canUse follows
	 * the same order.
	 */
	private void showAudioUseState() {
		setVisibility(View.VISIBLE);
		if (hasRecord()) {
			showRecordStatus();
		} else if (hasUsesLeft()) {
			showRemainingUses();
		} else {
			showExpiryState();
		}
	}

	private void showRecordStatus() {
		String text = "";
		// Disabled by default, so only UNUSED enables the button. A status outside the listed
		// cases leaves the text empty and the button label unchanged.
		button.setEnabled(false);
		switch (couponRecord.getStatus()) {
		case UNUSED:// 没使用,可使用
			button.setEnabled(true);
			button.setText("使用");
			text = "到店出示时请点击使用按钮";
			break;
		case USED:
			button.setText("已使用");
			text = "该优惠券已无法再使用";
			break;
		case REFUND_IN_PROCESS:
			button.setText("退款中");
			text = "该优惠券已无法再使用";
			break;
		case REFUND_DONE:
			button.setText("退款成功");
			text = "该优惠券已无法再使用";
			break;
		case EXPIRED:
			button.setText("已过期");
			text = "该优惠券已无法再使用";
			break;
		default:
			break;
		}
		textView.setText(text);
	}

	private boolean hasUsesLeft() {
		// Tells only whether a positive use limit is configured. The count actually left comes
		// from CouponRecordUtil.getRemainingUses.
		return coupon.hasUseLimit() && coupon.getUseLimit() > 0;
	}

	private boolean hasRecord() {
		return couponRecord != null;
	}

	private void showRemainingUses() {
		int remaining = CouponRecordUtil.getRemainingUses(context, coupon);
		CharSequence text;
		// With 3 uses left this builds "您还可以再使用3次" with the 3 enlarged.
		if (remaining == 0) {
			text = "该优惠券已无法再使用";
			button.setEnabled(false);
		} else {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append("您还可以再使用");
			int start = builder.length();
			builder.append("" + remaining);
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.8f);
			builder.setSpan(sizeSpan, start, builder.length(), 0);
			builder.append("次");
			text = builder;
		}
		textView.setText(text);
		button.setText("使用");
	}

	private void showExpiryState() {
		textView.setText("到店出示时请点击使用按钮");
		// Usable only strictly before the expire time. Equal times count as expired.
		if (TimeUtils.now() < coupon.getExpireTime()) {
			button.setEnabled(true);
			button.setText("使用");
		} else {
			button.setEnabled(false);
			button.setText("已过期");
		}
	}

	final void updateCountdown() {
		long endTime = coupon.getSaleEndTime();
		// A sale end time of 0 or less means no countdown, and the text is left alone.
		if (endTime > 0) {
			long now = TimeUtils.now();
			long remaining = endTime - now;
			if (remaining <= 0) {
				button.setText("已结束");
				button.setEnabled(false);
				// Clamped to 0 so the text reads "剩余时间0时0分0秒" instead of a negative duration.
				remaining = 0;
			}
			SpannableStringBuilder builder = formatDuration(remaining);

			// Inserting at 0 shifts the existing size spans along with the number characters they
			// cover.
			builder.insert(0, "剩余时间");
			textView.setText(builder);
			// The repost happens only while remaining is strictly between 0 and one day (86400000
			// ms). A longer countdown is drawn once and not re-posted from here.
			if (remaining < 86400000 && remaining > 0) {
				// 剩余小于一天,开始每秒定时刷新
				handler.postDelayed(new RefreshCountdownTask(this), 1000);
			}
		}
	}

	/**
	 * 是否可以使用音频券
	 */
	private boolean canUse() {
		if (hasRecord()) {// 有使用记录
			// 有记录,未使用
			return couponRecord.getStatus() == CouponStatus.UNUSED;
		} else if (hasUsesLeft()) {// 有可使用次数
			return CouponRecordUtil.getRemainingUses(context, coupon) > 0;
		} else {
			// Without a record or a use limit, the coupon is usable strictly before its expire
			// time.
			return TimeUtils.now() < coupon.getExpireTime();
		}
	}

	/**
	 * 打开音频券
	 */
	private void openAudioCoupon() {
		if (canUse()) {// 可以打开音频券
			DeviceCapabilities deviceCapabilities = DeviceCapabilities
					.getInstance(context);
			// Shows a toast and opens nothing when the device is flagged as unsupported.
			if (deviceCapabilities.isAudioCouponUnsupported()) {
				CommonToast
						.makeText(context,
								"音频券暂时无法在您的设备上使用。")
						.show();
			} else {
				// The cast requires the view to live in a FragmentActivity whose layout contains
				// sound_coupon_container.
				FragmentManager manager = ((FragmentActivity) context)
						.getSupportFragmentManager();
				Bundle args = new Bundle();
				args.putSerializable("extra_coupon", coupon);
				args.putSerializable("extra_coupon_record",
						couponRecord);
				String fragmentName = CouponDetailFragment.class.getName();
				Fragment f = manager.findFragmentByTag(fragmentName);
				// A fragment already found by its class-name tag is reused as is, so it keeps the
				// arguments from when it was first created.
				if (f == null) {
					f = Fragment.instantiate(context,
							CouponDetailFragment.class.getName(), args);
				}
				// Skips the transaction when the fragment is already attached, so repeated clicks
				// do not stack duplicates.
				if (!f.isAdded()) {
					FragmentTransaction ft = manager.beginTransaction();
					ft.add(R.id.sound_coupon_container, f, fragmentName);
					ft.addToBackStack(fragmentName);
					ft.commit();
					manager.addOnBackStackChangedListener(backStackListener);
				}
			}
		}
	}

	public void showDetail() {
		// Does nothing before a successful bind.
		if (coupon != null) {
			openAudioCoupon();
		}

	}

	public void bind(Coupon coupon, CouponRecord couponRecord) {
		// A null coupon is ignored completely, so the previous coupon, record and mode stay in
		// effect.
		if (coupon != null) {
			this.coupon = coupon;
			this.couponRecord = couponRecord;
			mode = CouponRecordUtil.getMode(coupon.getType(), hasRecord());
			if (mode == null) {
				setVisibility(GONE);
			} else {
				setupView();
			}
		}
	}

	public void openOrder() {
		// Does nothing until setOnGetOrderInfoListener supplies a listener. The order info is
		// fetched at click time.
		if (orderInfoListener != null) {
			OrderRecorder.OrderInfo orderinfo = orderInfoListener.getOrderInfo();
			Intent intent = new Intent(getContext(), OrderActivity.class);
			intent.putExtra("extra_order_info_order", orderinfo);
			getContext().startActivity(intent);
		}
	}

	public Button getButton() {
		return button;
	}

	public View getLogoView() {
		return logoView;
	}

	@Override
	public void onClick(View v) {
		// The bar registers itself as click listener too, but a click on the bar matches neither
		// branch and does nothing.
		if (v == button) {
			if (mode != null) {
				switch (mode) {
				case AudioUse:// 音频券使用
					openAudioCoupon();
					break;
				case Purchase:// 购买
					openOrder();
					break;
				default:
					break;
				}
			}
		} else if (v == logoView) {
			Intent i = new Intent("guide_action");
			context.sendBroadcast(i);
		}
	}

	public void setOnGetOrderInfoListener(OnGetOrderInfoListener listener) {
		orderInfoListener = listener;
	}

	public void setText(String text) {
		// Ignored before a layout has been inflated by bind.
		if (textView != null) {
			textView.setText(text);
		}
	}
}
