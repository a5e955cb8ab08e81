/*
 * Hosts the brand detail fragment for one coupon and animates between its footer logo and a larger
 * brand panel. onCreate adds the fragment with the intent extras and sets the title from the
 * passed or cached Brand. zoomIn flies a copy of the logo from the footer to the panel's logo, and
 * its listener is given the panel and a scale-and-fade set. zoomOut runs the panel's shrink first,
 * and its listener is given the return flight. The guide listener and two broadcast receivers are
 * registered in onResume and removed in onPause, alongside DeviceCapabilities resume and pause.
 */
package cn.briletia.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.briletia.api.model.Brand;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.DeviceCapabilities;
import cn.briletia.coupon.util.GuideListener;
import cn.briletia.coupon.widget.CouponFooterBar;

public class CouponDetailsActivity extends BaseDetailActivity
{
  /**
   * Set to true when zoomIn starts and to false in zoomOut and onCreate; it changes when an
   * animation starts, not when it ends.
   */
  boolean zoomed;
  View flyingView;
  LinearLayout animContainer;
  BrandDetailFragment detailFragment;
  /**
   * Created once per activity, so onPause unregisters the same instances that onResume registered.
   */
  private GuideListener guideCallback = new GuideCallback(this);
  private BroadcastReceiver guideReceiver = new GuideReceiver(this);
  private BroadcastReceiver guideOffReceiver = new GuideOffReceiver(this);

  private void addDetailFragment(Bundle args)
  {
    FragmentManager fragmentManager = getSupportFragmentManager();
    this.detailFragment = ((BrandDetailFragment)Fragment.instantiate(this, BrandDetailFragment.class.getName(), args));
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // The tag from getFragmentTag ties this fragment to the activity class.
    transaction.add(android.R.id.widget_frame, this.detailFragment, getFragmentTag());
    transaction.commit();
  }

  private float[] getViewCenter(View view)
  {
    // Center in the parent's coordinates; for example, left 10 and right 50 give x 30.
    return new float[] { (view.getLeft() + view.getRight()) / 2.0F, (view.getTop() + view.getBottom()) / 2.0F };
  }

  private int[] getScreenCenter(View view)
  {
    // Top-left screen position plus half the size; a view at (100, 200) sized 40x60 gives (120,
    // 230).
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    location[0] += view.getWidth() / 2;
    location[1] += view.getHeight() / 2;
    return location;
  }

  private void registerGuide()
  {
    DeviceCapabilities.getInstance(this).setGuideListener(this.guideCallback);
    // Not exported, so only broadcasts from this app reach these receivers.
    registerReceiver(this.guideReceiver, new IntentFilter("guide_action"), RECEIVER_NOT_EXPORTED);
    registerReceiver(this.guideOffReceiver, new IntentFilter("guide_off_action"), RECEIVER_NOT_EXPORTED);
  }

  private void unregisterGuide()
  {
    DeviceCapabilities.getInstance(this).setGuideListener(null);
    // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered; the
    // catch keeps onPause from failing in that case.
    try
    {
      unregisterReceiver(this.guideReceiver);
      unregisterReceiver(this.guideOffReceiver);
    }
    catch (Exception e)
    {
    }
  }

  final String getFragmentTag()
  {
    // Uses the runtime class, so subclasses get distinct tags.
    return BrandDetailFragment.class.getName() + getClass().getName();
  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.coupon_details;
  }

  @Override
  protected void initViews()
  {
    super.initViews();
    this.animContainer = ((LinearLayout)findViewById(R.id.coupon_details_anim_frame));
    this.flyingView = findViewById(R.id.flying);
    // Taps on the animated panel go to ShopLogoClickListener.
    this.animContainer.setOnClickListener(new ShopLogoClickListener(this));
  }

  public void zoomIn()
  {
    this.zoomed = true;
    // The fragment's footer bar must already be laid out, because its logo's screen position is
    // the flight's starting point.
    CouponFooterBar footerBar = this.detailFragment.getFooterBar();
    int[] footerLogoPos = new int[2];
    footerBar.getLogoView().getLocationOnScreen(footerLogoPos);
    int[] flyingPos = new int[2];
    this.flyingView.getLocationOnScreen(flyingPos);
    // Move the flying logo onto the footer logo before animating it
    this.flyingView.offsetLeftAndRight(footerLogoPos[0] - flyingPos[0]);
    this.flyingView.offsetTopAndBottom(footerLogoPos[1] - flyingPos[1]);
    RelativeLayout detailFrame = (RelativeLayout)this.animContainer.findViewById(R.id.coupon_details_detail_frame);
    ImageView detailLogo = (ImageView)this.animContainer.findViewById(R.id.detail_logo);
    this.animContainer.setVisibility(View.VISIBLE);
    this.flyingView.setVisibility(View.VISIBLE);
    int[] flyingCenter = getScreenCenter(this.flyingView);
    int[] detailLogoCenter = getScreenCenter(detailLogo);
    // The logo's center within its own parent; the loop below adds each ancestor's offset up to
    // the detail frame.
    float[] pivot = getViewCenter(detailLogo);
    // Convert the logo center into coordinates relative to the detail frame
    for (View parent = (View)detailLogo.getParent(); parent != detailFrame; parent = (View)parent.getParent())
    {
      pivot[0] += parent.getLeft();
      pivot[1] += parent.getTop();
    }
    // The pivot is a fraction of the frame: a logo centered at (60, 40) in a 240x160 frame gives
    // (0.25, 0.25), so the panel grows out of the logo.
    float pivotX = pivot[0] / detailFrame.getWidth();
    float pivotY = pivot[1] / detailFrame.getHeight();
    ScaleAnimation scale = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, ScaleAnimation.RELATIVE_TO_SELF, pivotX, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
    AlphaAnimation fade = new AlphaAnimation(0.0F, 1.0F);
    AnimationSet zoom = new AnimationSet(true);
    zoom.addAnimation(scale);
    zoom.addAnimation(fade);
    zoom.setDuration(750L);
    zoom.setInterpolator(new AccelerateDecelerateInterpolator());
    // Moves by the gap between the two screen centers; flying at (50, 700) with the logo at (200,
    // 300) moves it by (150, -400).
    TranslateAnimation flight = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0F, TranslateAnimation.ABSOLUTE, detailLogoCenter[0] - flyingCenter[0], TranslateAnimation.ABSOLUTE, 0.0F, TranslateAnimation.ABSOLUTE, detailLogoCenter[1] - flyingCenter[1]);
    flight.setDuration(750L);
    flight.setInterpolator(new AccelerateDecelerateInterpolator());
    // Fill-after keeps the flying logo over the panel logo once the flight ends; the listener
    // receives the panel and the zoom set.
    flight.setFillAfter(true);
    flight.setAnimationListener(new ZoomInAnimationListener(this, detailFrame, zoom));
    this.flyingView.startAnimation(flight);
  }

  public void zoomOut()
  {
    this.zoomed = false;
    RelativeLayout detailFrame = (RelativeLayout)this.animContainer.findViewById(R.id.coupon_details_detail_frame);
    ImageView detailLogo = (ImageView)this.animContainer.findViewById(R.id.detail_logo);
    int[] flyingCenter = getScreenCenter(this.flyingView);
    int[] detailLogoCenter = getScreenCenter(detailLogo);
    float[] pivot = getViewCenter(detailLogo);
    // Convert the logo center into coordinates relative to the detail frame
    for (View parent = (View)detailLogo.getParent(); parent != detailFrame; parent = (View)parent.getParent())
    {
      pivot[0] += parent.getLeft();
      pivot[1] += parent.getTop();
    }
    float pivotX = pivot[0] / detailFrame.getWidth();
    float pivotY = pivot[1] / detailFrame.getHeight();
    // The reverse of zoomIn: the panel scales and fades to nothing around the same pivot, and the
    // flight runs from the logo back to zero offset.
    ScaleAnimation scale = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, ScaleAnimation.RELATIVE_TO_SELF, pivotX, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
    AlphaAnimation fade = new AlphaAnimation(1.0F, 0.0F);
    AnimationSet zoom = new AnimationSet(true);
    zoom.addAnimation(scale);
    zoom.addAnimation(fade);
    zoom.setDuration(750L);
    zoom.setInterpolator(new AccelerateDecelerateInterpolator());
    TranslateAnimation flight = new TranslateAnimation(TranslateAnimation.ABSOLUTE, detailLogoCenter[0] - flyingCenter[0], TranslateAnimation.ABSOLUTE, 0.0F, TranslateAnimation.ABSOLUTE, detailLogoCenter[1] - flyingCenter[1], TranslateAnimation.ABSOLUTE, 0.0F);
    flight.setDuration(750L);
    flight.setInterpolator(new AccelerateDecelerateInterpolator());
    // Here the panel animates first and its listener receives the flight, the opposite order from
    // zoomIn.
    zoom.setAnimationListener(new ZoomOutAnimationListener(this, flight, detailFrame));
    detailFrame.startAnimation(zoom);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    addDetailFragment(extras);
    // getExtras must be non-null here; a missing extra_brand_id reads as 0.
    int brandId = extras.getInt("extra_brand_id");
    Brand brand = (Brand)extras.getSerializable("extra_brand");
    if (brand == null)
      brand = CouponManager.getInstance().getBrand(brandId);
    if (brand != null)
      this.titleBar.setTitleText(brand.getName());
    this.zoomed = false;
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Pause and unregister mirror resume and register in onResume, so nothing stays registered
    // while the activity is in the background.
    DeviceCapabilities.getInstance(this).pause();
    unregisterGuide();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    DeviceCapabilities.getInstance(this).resume();
    registerGuide();
  }
}
