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
  boolean zoomed;
  View flyingView;
  LinearLayout animContainer;
  BrandDetailFragment detailFragment;
  private GuideListener guideCallback = new GuideCallback(this);
  private BroadcastReceiver guideReceiver = new GuideReceiver(this);
  private BroadcastReceiver guideOffReceiver = new GuideOffReceiver(this);

  private void addDetailFragment(Bundle paramBundle)
  {
    FragmentManager localFragmentManager = getSupportFragmentManager();
    this.detailFragment = ( (BrandDetailFragment)Fragment.instantiate(this, BrandDetailFragment.class.getName(), paramBundle));
    FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
    localFragmentTransaction.add(android.R.id.widget_frame, this.detailFragment, getFragmentTag());
    localFragmentTransaction.commit();
  }

  private float[] getViewCenter(View paramView)
  {
    return new float[] { (paramView.getLeft() + paramView.getRight()) / 2.0F, (paramView.getTop() + paramView.getBottom()) / 2.0F };
  }

  private int[] getScreenCenter(View paramView)
  {
    int[] arrayOfInt = new int[2];
    paramView.getLocationOnScreen(arrayOfInt);
    arrayOfInt[0] += paramView.getWidth() / 2;
    arrayOfInt[1] += paramView.getHeight() / 2;
    return arrayOfInt;
  }

  private void registerGuide()
  {
    DeviceCapabilities.getInstance(this).setGuideListener(this.guideCallback);
    registerReceiver(this.guideReceiver, new IntentFilter("guide_action"), RECEIVER_NOT_EXPORTED);
    registerReceiver(this.guideOffReceiver, new IntentFilter("guide_off_action"), RECEIVER_NOT_EXPORTED);
  }

  private void unregisterGuide()
  {
    DeviceCapabilities.getInstance(this).setGuideListener((GuideListener)null);
    try
    {
      unregisterReceiver(this.guideReceiver);
      unregisterReceiver(this.guideOffReceiver);
    }
    catch (Exception localException)
    {
    }
  }

  final String getFragmentTag()
  {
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
    this.animContainer.setOnClickListener(new ShopLogoClickListener(this));
  }

  public void zoomIn()
  {
    this.zoomed = true;
    CouponFooterBar localCouponFooterBar = this.detailFragment.getFooterBar();
    int[] footerLogoPos = new int[2];
    localCouponFooterBar.getLogoView().getLocationOnScreen(footerLogoPos);
    int[] flyingPos = new int[2];
    this.flyingView.getLocationOnScreen(flyingPos);
    // Move the flying logo onto the footer logo before animating it
    this.flyingView.offsetLeftAndRight(footerLogoPos[0] - flyingPos[0]);
    this.flyingView.offsetTopAndBottom(footerLogoPos[1] - flyingPos[1]);
    RelativeLayout localRelativeLayout = (RelativeLayout)this.animContainer.findViewById(R.id.coupon_details_detail_frame);
    ImageView localImageView = (ImageView)this.animContainer.findViewById(R.id.detail_logo);
    this.animContainer.setVisibility(View.VISIBLE);
    this.flyingView.setVisibility(View.VISIBLE);
    int[] flyingCenter = getScreenCenter(this.flyingView);
    int[] detailLogoCenter = getScreenCenter(localImageView);
    float[] pivot = getViewCenter(localImageView);
    // Convert the logo center into coordinates relative to the detail frame
    for (View localView = (View)localImageView.getParent(); localView != localRelativeLayout; localView = (View)localView.getParent())
    {
      pivot[0] += localView.getLeft();
      pivot[1] += localView.getTop();
    }
    float pivotX = pivot[0] / localRelativeLayout.getWidth();
    float pivotY = pivot[1] / localRelativeLayout.getHeight();
    ScaleAnimation localScaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, ScaleAnimation.RELATIVE_TO_SELF, pivotX, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
    AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
    AnimationSet localAnimationSet = new AnimationSet(true);
    localAnimationSet.addAnimation(localScaleAnimation);
    localAnimationSet.addAnimation(localAlphaAnimation);
    localAnimationSet.setDuration(750L);
    localAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
    TranslateAnimation localTranslateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0F, TranslateAnimation.ABSOLUTE, detailLogoCenter[0] - flyingCenter[0], TranslateAnimation.ABSOLUTE, 0.0F, TranslateAnimation.ABSOLUTE, detailLogoCenter[1] - flyingCenter[1]);
    localTranslateAnimation.setDuration(750L);
    localTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    localTranslateAnimation.setFillAfter(true);
    localTranslateAnimation.setAnimationListener(new ZoomInAnimationListener(this, localRelativeLayout, localAnimationSet));
    this.flyingView.startAnimation(localTranslateAnimation);
  }

  public void zoomOut()
  {
    this.zoomed = false;
    RelativeLayout localRelativeLayout = (RelativeLayout)this.animContainer.findViewById(R.id.coupon_details_detail_frame);
    ImageView localImageView = (ImageView)this.animContainer.findViewById(R.id.detail_logo);
    int[] flyingCenter = getScreenCenter(this.flyingView);
    int[] detailLogoCenter = getScreenCenter(localImageView);
    float[] pivot = getViewCenter(localImageView);
    // Convert the logo center into coordinates relative to the detail frame
    for (View localView = (View)localImageView.getParent(); localView != localRelativeLayout; localView = (View)localView.getParent())
    {
      pivot[0] += localView.getLeft();
      pivot[1] += localView.getTop();
    }
    float pivotX = pivot[0] / localRelativeLayout.getWidth();
    float pivotY = pivot[1] / localRelativeLayout.getHeight();
    ScaleAnimation localScaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, ScaleAnimation.RELATIVE_TO_SELF, pivotX, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
    AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
    AnimationSet localAnimationSet = new AnimationSet(true);
    localAnimationSet.addAnimation(localScaleAnimation);
    localAnimationSet.addAnimation(localAlphaAnimation);
    localAnimationSet.setDuration(750L);
    localAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
    TranslateAnimation localTranslateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, detailLogoCenter[0] - flyingCenter[0], TranslateAnimation.ABSOLUTE, 0.0F, TranslateAnimation.ABSOLUTE, detailLogoCenter[1] - flyingCenter[1], TranslateAnimation.ABSOLUTE, 0.0F);
    localTranslateAnimation.setDuration(750L);
    localTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    localAnimationSet.setAnimationListener(new ZoomOutAnimationListener(this, localTranslateAnimation, localRelativeLayout));
    localRelativeLayout.startAnimation(localAnimationSet);
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    Bundle localBundle = getIntent().getExtras();
    addDetailFragment(localBundle);
    int i = localBundle.getInt("extra_brand_id");
    Brand localBrand = (Brand)localBundle.getSerializable("extra_brand");
    if (localBrand == null)
      localBrand = CouponManager.getInstance().getBrand(i);
    if (localBrand != null)
      this.titleBar.setTitleText(localBrand.getName());
    this.zoomed = false;
  }

  @Override
  protected void onPause()
  {
    super.onPause();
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
