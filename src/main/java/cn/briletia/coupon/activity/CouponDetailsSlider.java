/*
 * Shows one brand's coupons as swipeable pages, with previous and next buttons, and animates a
 * pocket icon from the current page's footer logo into a pocket panel. onCreate resolves the brand
 * and its coupons, then setupPager builds the adapter and runs onPageSelected once directly. Every
 * later page change goes through onPageSelected, which updates the buttons and title and records
 * the coupon id for the page statistics logged in onDestroy. When the wallet feature is on, it
 * also sends a ticket check for that coupon. Broadcast receivers and the guide listener are
 * attached in onResume and detached in onPause.
 */
package cn.briletia.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.Coupon;
import cn.briletia.common.image.ImageCache;
import cn.briletia.coupon.R;
import cn.briletia.coupon.samsungwallet.SWalletData;
import cn.briletia.coupon.samsungwallet.SWalletDate;
import cn.briletia.coupon.samsungwallet.SWalletHandler;
import cn.briletia.coupon.samsungwallet.SWalletImage;
import cn.briletia.coupon.samsungwallet.SWalletText;
import cn.briletia.coupon.samsungwallet.SWalletUtil;
import cn.briletia.coupon.samsungwallet.SWalletView;
import cn.briletia.coupon.app.AppComponents;
import cn.briletia.coupon.util.BrandedCoupon;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.CouponRecordUtil;
import cn.briletia.coupon.util.DeviceCapabilities;
import cn.briletia.coupon.util.GuideListener;
import cn.briletia.coupon.widget.CouponFooterBar;
import cn.briletia.coupon.widget.TipPopup;
import cn.briletia.coupon.widget.TitleBarView;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponDetailsSlider extends BaseDetailActivity implements
		OnPageChangeListener {
	
	/**
	 * Set to true by startPocketAnimation and back to false by stopPocketAnimation; onCreate also
	 * clears it.
	 */
	boolean animating;
	
	ViewPager viewPager;
	private CouponPagerAdapter pagerAdapter;
	
	private Button prevButton;
	private Button nextButton;
	private int brandId;
	private int defaultCouponId;

	LinearLayout pocketContainer;
	View pocketView;
	
	/**
	 * Static, so every instance of this activity shares it; onCreate and each wallet-enabled
	 * onPageSelected replace it with a new handler, and onDestroy closes whichever one is current.
	 */
	static SWalletHandler walletHandler;
	SWalletUtil walletUtil;
	/**
	 * Ids of every coupon shown during this visit; because it is a set, a coupon paged to several
	 * times is stored once. getStatParams serializes it.
	 */
	private Set couponIds = new HashSet();
	SWalletData walletData = new SWalletData();
	List coupons;
	Brand brand;

	/**
	 * Ticket id for the page selected last, looked up from the coupon serial in onPageSelected.
	 */
	String ticketId = null;
	/**
	 * Maps each ticket id to the millisecond timestamp string sent with its check request; a later
	 * check for the same id overwrites the entry.
	 */
	HashMap ticketTimes = new HashMap();
	private BroadcastReceiver checkTicketReceiver = new CheckTicketReceiver(this);
	
	public static int pageIndex = 0;
    private GuideListener updateListener = new GuideUpdateListener(this);
    private BroadcastReceiver hintFavorReceiver = new HintFavorReceiver(this);
    private BroadcastReceiver guideReceiver = new GuideActionReceiver(this);
    private BroadcastReceiver guideOffReceiver  = new GuideOffActionReceiver(this);    
    
	/**
	 * Read from the feature_show_wallet boolean resource in initViews, and false when that lookup
	 * throws; it gates the title bar wallet button and all wallet work in onPageSelected.
	 */
	boolean walletEnabled;
	TitleBarView titleBar;
	
	/**
	 * Fills the given walletData with the coupon's eight views and returns the same object.
	 */
	private SWalletData buildWalletData(SWalletData walletData, Coupon coupon) {
		// The caller's object is reused, so the previous coupon's views are removed first; the
		// serial is the coupon id as text.
		walletData.getView().clear();
		walletData.getHead().setSerial("" + coupon.getId());
		
		SWalletDate date = new SWalletDate();
		// Every non-digit character of the formatted date becomes a slash, and the next line drops
		// the last character, so a date ending in a unit character keeps no trailing slash; an
		// empty formatted date makes substring(0, -1) throw StringIndexOutOfBoundsException.
		String validDate = CouponRecordUtil.formatValidDate(coupon).replaceAll("[^0-9]", "/");
		date.setValue(validDate.substring(0, validDate.length() - 1));
		walletData.getHead().setValidUntil(date);
		
		SWalletView[] views = new SWalletView[10];
		// Only the first eight slots are created and later added, in index order, which sets the
		// order of the views in the view list.
		for (int i = 0; i < 8; ++i) {
			views[i] = new SWalletView();
		}

		views[0].setId("ABSTRACT_VALUE1");
		views[0].setText(new SWalletText(coupon.getName(), null, "middle"));

		views[1].setId("ABSTRACT_VALUE2");
		views[1].setText(new SWalletText("有效期至" + CouponRecordUtil.formatValidDate(coupon), null, "middle"));

		views[2].setId("ABSTRACT_LABEL");
		views[2].setText(new SWalletText("示例优惠券", null, "middle"));

		views[3].setId("MAIN_MIDDLE_IMAGE_a");

		// The image is read from the image cache file and stored as a Base64 string; if reading or
		// encoding throws, the exception is only printed and the image is still attached, with no
		// value.
		File imgFile = ImageCache.getInstance().getCachedFile(coupon.getImageUrl());
		SWalletImage img = new SWalletImage();
		try {
			img.setValue(SWalletUtil.img2Base64Str(SWalletUtil.getBytesFromFile(imgFile)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		img.setType("png;base64");
		views[3].setImage(img);

		views[4].setId("MAIN_TOP_VALUE1_a");
		views[4].setText(new SWalletText(coupon.getName(), null, "middle"));

		views[5].setId("MAIN_BOTTOM_VALUE1_d");
		views[5].setText(new SWalletText(CouponRecordUtil.formatValidDate(coupon), null, "middle"));

		views[6].setId("MAIN_BOTTOM_VALUE1_a");
		views[6].setText(new SWalletText(coupon.getPrice(), null, "left"));

		views[7].setId("INFO_TEXT");
		// The details entry of the coupon extras is cast to String, so a value of any other type
		// there throws ClassCastException.
		views[7].setText(new SWalletText((String) coupon.getExtras().get("details"), null, "middle"));

		for (int i = 0; i < 8; ++i) {
			walletData.getView().add(views[i]);
		}
		
		return walletData;
	}
	
	/**
	 * Center in the parent's coordinates, taken from the layout bounds; it can be fractional, e.g.
	 * left 0 and right 51 give 25.5.
	 */
	private float[] getViewCenter(View v) {
		return new float[] { (v.getLeft() + v.getRight()) / 2.0F, (v.getTop() + v.getBottom()) / 2.0F };
	}

	/**
	 * Center in screen coordinates, rounded down by integer division: a view at screen x 100 that
	 * is 51 pixels wide gives 125.
	 */
	private int[] getViewScreenCenter(View v) {
		int[] pos = new int[2];
		v.getLocationOnScreen(pos);
		pos[0] += v.getWidth() / 2;
		pos[1] += v.getHeight() / 2;
		return pos;
	}
	
	/**
	 * The three in-app receivers are not exported, while the check ticket result receiver is
	 * exported so that a result broadcast from another app can reach it; this must stay paired
	 * with unregisterReceivers, which onPause calls.
	 */
	private void registerReceivers() {
	    DeviceCapabilities.getInstance(this).setGuideListener(updateListener);
        registerReceiver(hintFavorReceiver, new IntentFilter("hint_favor"), RECEIVER_NOT_EXPORTED);
        
        registerReceiver(guideReceiver, new IntentFilter("guide_action"), RECEIVER_NOT_EXPORTED);

        registerReceiver(guideOffReceiver, new IntentFilter("guide_off_action"), RECEIVER_NOT_EXPORTED);

        registerReceiver(checkTicketReceiver, new IntentFilter("com.sample.partners.action.CHECK_TICKET_RESULT"), RECEIVER_EXPORTED);	    
	}
	
	private void unregisterReceivers() {
	    DeviceCapabilities.getInstance(this).setGuideListener(null);
        // Exceptions are swallowed, and any call that throws skips the unregister calls after it
        // in this block.
        try {      
            unregisterReceiver(hintFavorReceiver);
            unregisterReceiver(guideReceiver);
            unregisterReceiver(guideOffReceiver);
            unregisterReceiver(checkTicketReceiver);
        } catch (Exception e) {
        }	    
	}
	
	private void setupPager() {
		pagerAdapter = new CouponPagerAdapter(this, getSupportFragmentManager(), this.coupons);
		viewPager.setAdapter(pagerAdapter);
		// A default id of 0 means none was given, which leaves the pager on its first page; e.g.
		// coupon ids 7, 9, 12 with default 12 select index 2.
		if (defaultCouponId != 0) {
			// falls back to the first page when the default coupon is not in the list
			int index = 0;
			for (int i = 0; i < coupons.size(); ++i) {
				if (((Coupon) coupons.get(i)).getId() == defaultCouponId) {
					index = i;
					break;
				}
			}
			viewPager.setCurrentItem(index);
		}
		// Called directly so that the starting page is handled even when the pager reports no
		// selection change, as when it stays on page 0.
		this.onPageSelected(viewPager.getCurrentItem()); 
	}

	final BrandDetailFragment getCurrentPage() {
		// Null when the current fragment is not a BrandDetailFragment, including when the adapter
		// returns none.
		Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
		return fragment instanceof BrandDetailFragment ? (BrandDetailFragment)fragment : null;
	}
	
	final void showAddedToast() {
		// The message bar is shown in a popup anchored under the title bar's right button and set
		// to dismiss after 1000 ms.
		View view = getLayoutInflater().inflate(R.layout.blur_bar, null);
		TextView bar = (TextView) view.findViewById(R.id.blur_text);
		bar.setText("您已添加一张优惠券");
		TipPopup pop = new TipPopup(this);
		pop.setDismissDelay(1000L);
		pop.setContentView(view);
		pop.showAsDropDown(titleBarView.getRightButton());
	}

	@Override
	protected String getStatParams() {
		// Produces an object such as {"coupons":[3,5]} from the visited ids, in set iteration
		// order; if building the array or the put throws, the empty object {} is returned.
		JSONObject obj = new JSONObject();
		try {
			obj.put("coupons", new JSONArray(this.couponIds));
		} catch (Exception e) { }
		return obj.toString();
	}	

	@Override
	protected int getLayoutId() {
		return R.layout.coupon_pager;
	}

	@Override
	protected void initViews() {
		super.initViews();
		viewPager = (ViewPager)findViewById(R.id.pager);
		// This activity is the page listener, so every page change runs onPageSelected.
		viewPager.setOnPageChangeListener(this);
		prevButton = (Button)findViewById(R.id.prev);
		nextButton = (Button)findViewById(R.id.next);
		// Both buttons report to onClick, which moves one page in either direction.
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		pocketContainer = (LinearLayout) this.findViewById(R.id.pocket_container);
		pocketView = this.findViewById(R.id.pocket_view);
		pocketContainer.setOnClickListener(new PocketClickListener(this));
		
        // 是否要显示钱包相关功能
        try {
            walletEnabled = getResources().getBoolean(R.bool.feature_show_wallet);
        } catch (Exception e) {
            walletEnabled = false;
        }
        
		if (walletEnabled) {
			titleBar = (TitleBarView) findViewById(R.id.title_bar);
			titleBar.setRightButtonText("");
			
			// Whether the wallet package is installed picks the right button background and is
			// passed to its click listener, which handles both cases.
			boolean installed = SWalletUtil.isPkgInstalled(this, "com.sec.android.wallet");
			if (!installed) {
				titleBar.setRightButtonBackground(R.drawable.coupon_detail_extra_button_bg);
			}
			else {
				titleBar.setRightButtonBackground(R.drawable.coupon_detail_extra_button_bg2);
			}
			
	        RightButtonListener titleRightListener = new RightButtonListener(this, installed);
			titleBar.setOnClickListenerRight(titleRightListener);			
		}		
	}
	
	public void startPocketAnimation() {
		// The flag is set before the fragment check, so it is already true when the method returns
		// early.
		animating = true;
		Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
		if (!(fragment instanceof BrandDetailFragment)) return;
		
		CouponFooterBar footer = ((BrandDetailFragment)fragment).getFooterBar();
		int[] footerPos = new int[2];
		footer.getLogoView().getLocationOnScreen(footerPos);
		int[] oldPos = new int[2];
		pocketView.getLocationOnScreen(oldPos);
		
		// Shifts the pocket view's layout position by its screen distance to the footer logo, so
		// the animation starts from the logo.
		pocketView.offsetLeftAndRight(footerPos[0] - oldPos[0]);
		pocketView.offsetTopAndBottom(footerPos[1] - oldPos[1]);
		
		RelativeLayout pocket = (RelativeLayout) pocketContainer.findViewById(R.id.pocket_holder);
		ImageView pocketTopView = (ImageView) pocketContainer.findViewById(R.id.pocket_top);

		pocketContainer.setVisibility(View.VISIBLE);
		pocketView.setVisibility(View.VISIBLE);
		
		// oldv is where the pocket view now sits and newv is the screen center of the pocket top;
		// their difference is the distance the pocket view travels.
		int[] oldv = this.getViewScreenCenter(pocketView);
		int[] newv = this.getViewScreenCenter(pocketTopView);
		float[] point = this.getViewCenter(pocketTopView);
		// offset of the pocket top inside the pocket holder
		View parent = (View) pocketTopView.getParent();
		while (true) {
			if (parent == pocket) break;
			point[0] += parent.getLeft();
			point[1] += parent.getTop();
			parent = (View) parent.getParent();
		}
		
		// The pivot is a fraction of the holder size so the holder grows out of the pocket top: a
		// center at (150, 40) in a 300 by 200 holder gives pivots 0.5 and 0.2.
		float px = point[0] / pocket.getWidth();
		float py = point[1] / pocket.getHeight();
		ScaleAnimation scaleUp = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, px, ScaleAnimation.RELATIVE_TO_SELF, py);
		AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
		// The set shares one interpolator, and scale and fade run together for 750 ms.
		AnimationSet showAnimation = new AnimationSet(true);
		showAnimation.addAnimation(scaleUp);
		showAnimation.addAnimation(fadeIn);
		showAnimation.setDuration(750);
		showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());	

		// Moves the pocket view by the distance between the two centers, and fillAfter keeps it at
		// the pocket top after the 750 ms run; this method does not start the holder's grow
		// animation but hands it to the listener along with the holder.
		TranslateAnimation leave = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, newv[0] - oldv[0], TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, newv[1] - oldv[1]);
		leave.setDuration(750);
		leave.setInterpolator(new AccelerateDecelerateInterpolator());
		leave.setFillAfter(true);
		leave.setAnimationListener(new PocketShowAnimationListener(this, pocket, showAnimation));
		pocketView.startAnimation(leave);
	}

	public void stopPocketAnimation() {
		animating = false;		
		RelativeLayout pocket = (RelativeLayout) pocketContainer.findViewById(R.id.pocket_holder);
		ImageView pocketTopView = (ImageView) pocketContainer.findViewById(R.id.pocket_top);

		// getLocationOnScreen ignores the translation kept by fillAfter, so oldv is still the
		// footer logo position set by the offsets, and the return path ends there.
		int[] oldv = this.getViewScreenCenter(pocketView);
		int[] newv = this.getViewScreenCenter(pocketTopView);
		float[] point = this.getViewCenter(pocketTopView);
		View parent = (View) pocketTopView.getParent();
		while (true) {
			if (parent == pocket) break;
			point[0] += parent.getLeft();
			point[1] += parent.getTop();
			parent = (View) parent.getParent();
		}
		
		float px = point[0] / pocket.getWidth();
		float py = point[1] / pocket.getHeight();
		// Uses the same pivot as startPocketAnimation, so the holder shrinks back into the pocket
		// top while fading out.
		ScaleAnimation scaleDown = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, px, ScaleAnimation.RELATIVE_TO_SELF, py);
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		AnimationSet hideAnimation = new AnimationSet(true);
		hideAnimation.addAnimation(scaleDown);
		hideAnimation.addAnimation(fadeOut);
		hideAnimation.setDuration(750);
		hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());	

		// Reverse of the show path: it starts at the pocket top offset and ends at the view's own
		// position; it is not started here but passed to the listener of the hide set.
		TranslateAnimation leave = new TranslateAnimation(TranslateAnimation.ABSOLUTE, newv[0] - oldv[0], TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, newv[1] - oldv[1], TranslateAnimation.ABSOLUTE, 0);
		leave.setDuration(750);
		leave.setInterpolator(new AccelerateDecelerateInterpolator());
		hideAnimation.setAnimationListener(new PocketHideAnimationListener(this, leave, pocket));
		pocket.startAnimation(hideAnimation);		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// ViewPager clamps the target to the valid range, and onPageSelected hides each button at
		// its end of the list.
		int index = viewPager.getCurrentItem();
		if (prevButton == v) {
			viewPager.setCurrentItem(index - 1, true);
		}
		else if (nextButton == v) {
			viewPager.setCurrentItem(index + 1, true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts the statistics set empty for this activity instance.
		couponIds.clear();
		brand = (Brand)getIntent().getSerializableExtra("extra_brand");
		// A brand object from the intent takes priority; otherwise the brand id extra is used, and
		// -1 means it is missing, which ends the activity. A brand looked up from CouponManager
		// may be null, which onPageSelected allows for.
		if (brand == null) {
			brandId = getIntent().getIntExtra("extra_brand_id", -1);
			if (brandId == -1) {
				finish();
				return;
			}
			brand = CouponManager.getInstance().getBrand(this.brandId);
		}
		else {
			brandId = brand.getId();
		}
		defaultCouponId = getIntent().getIntExtra("extra_default_coupon_id", 0);
		coupons = CouponManager.getInstance().getCoupons(this.brandId);
		// No coupons for the brand ends the activity before the pager is built, so onPageSelected
		// can always index at least one coupon.
		if (coupons.size() == 0) {
			finish();
			return;
		}
		// The pocket button shows unless the caller passes false; INVISIBLE keeps its space in the
		// title bar.
		boolean showPocket = this.getIntent().getBooleanExtra("extra_pocket_visible", true);
		titleBarView.getRightButton().setVisibility(showPocket ? View.VISIBLE : View.INVISIBLE);
		
		setupPager();
		animating = false;
		// The handler opened here stays current until a wallet-enabled page change replaces it.
		CouponDetailsSlider.walletHandler = new SWalletHandler(this);
		walletUtil = new SWalletUtil(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes whichever handler is current, then logs this page with the statistics from
		// getStatParams.
		if (CouponDetailsSlider.walletHandler != null) {
			CouponDetailsSlider.walletHandler.close();
		}
		AppComponents.getInstance(this).logPage(getClass(), getStatParams());
	}

	@Override
	public void onPageScrollStateChanged(int state) { }

	@Override
	public void onPageScrolled(int pos, float positionOffset,
			int positionOffsetPixels) { }
	
	@Override
	public void onPageSelected(int pos) {
		// Both buttons are shown first and then hidden at an end; with a single coupon, page 0 is
		// also the last page, so both are hidden.
		prevButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		if (pos == 0) prevButton.setVisibility(View.GONE);
		if (pos == coupons.size() - 1) nextButton.setVisibility(View.GONE);
		Coupon currentCoupon = (Coupon) coupons.get(pos);
		
		if (walletEnabled) {
			// Refills the shared walletData for this coupon, then opens a handler just long enough
			// to look up the ticket id from the coupon serial.
			this.buildWalletData(this.walletData, currentCoupon);
			CouponDetailsSlider.walletHandler = new SWalletHandler(this);
			ticketId = CouponDetailsSlider.walletHandler.getTicketId(this.walletData.getHead().getSerial());
		
			// The current time in milliseconds, as a string, is stored under the ticket id and
			// sent with the check request.
			String time = "" + System.currentTimeMillis();
			ticketTimes.put(ticketId, time);
			SWalletUtil.checkTicket(this, ticketId, time);
			CouponDetailsSlider.walletHandler.close();
		}
		// The activity's brand sets the title; only when it is null is the coupon's own brand
		// used, and only if the coupon is a BrandedCoupon.
		if (this.brand != null) {
			titleBarView.setTitleText(brand.getName());
		}
		else if (currentCoupon instanceof BrandedCoupon) {
			Brand couponBrand = (((BrandedCoupon)currentCoupon).getBrand());
			if (couponBrand != null)
				titleBarView.setTitleText(couponBrand.getName());
		}
		// Records the id for getStatParams.
		if (currentCoupon != null) this.couponIds.add(currentCoupon.getId());
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    // Receivers and the guide listener are attached only between onResume and onPause, so
	    // broadcasts and guide updates that arrive while paused are not handled here.
	    DeviceCapabilities.getInstance(this).pause();
	    unregisterReceivers();	    
	}

	@Override
	protected void onResume() {
	    super.onResume();
        DeviceCapabilities.getInstance(this).resume();
	    registerReceivers();
	}
}
