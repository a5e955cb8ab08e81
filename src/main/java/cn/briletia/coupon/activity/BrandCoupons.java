/*
 * Shows one shop's coupon list under a header with the shop's logo, description and branch count,
 * plus wifi and offline-download buttons. onCreate resolves the shop from a serialized Brand
 * extra, or from an id looked up in CouponManager. If no Brand is found, refreshContent runs
 * ShopLoadTask and returns without drawing the header or list; they are drawn only once brand is
 * set. Coupons come from CouponManager through loadItems, or from the network through the
 * CouponLoadTask built by createLoadTask. The offline download copies the current items into an
 * OfflineDownloadTask and registers it with CouponManager under the brand id.
 */
package cn.briletia.coupon.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.Coupon;
import cn.briletia.common.net.NetworkUtils;
import cn.briletia.common.task.ApiTask;
import cn.briletia.common.util.PrefsManager;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.app.AppComponents;
import cn.briletia.coupon.model.NShop;
import cn.briletia.coupon.task.CouponLoadTask;
import cn.briletia.coupon.task.CouponTask;
import cn.briletia.coupon.task.OfflineDownloadTask;
import cn.briletia.coupon.task.ShopLoadTask;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.widget.TipsView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BrandCoupons extends BaseListActivity
{
  private AsyncImageView logoView;
  private TextView shopDescView;
  private TextView subShopCountView;
  private View subShopsEntry;
  private View offlineDownloadButton;
  /**
   * Set in onCreate from the Brand or the EXTRA_BRAND_ID extra, then used for cached coupons, the
   * load request and event logging.
   */
  private int shopId;
  /**
   * Kept so executeOfflineDownload can check it and avoid starting a second download while this
   * one runs.
   */
  private OfflineDownloadTask offlineTask;

  /**
   * Null until it is resolved from the intent, CouponManager or ShopLoadTask; refreshContent
   * treats non-null as the signal that the header can be drawn.
   */
  Brand brand;
  ShopLoadTask loadTask;
  private View wifiButton;

  private void loadBrand()
  {
    // Each call replaces the earlier task reference; the ShopLoadCallback receives the shop
    // result.
    this.loadTask = new ShopLoadTask(this, this.shopId);
    this.loadTask.setCallback(new ShopLoadCallback(this));
    this.loadTask.execute(new Void[0]);
  }

  // The wifi entry is only offered for shops whose name contains this brand name
  private static boolean supportsWifi(Brand brand)
  {
    return (brand != null) && (brand.getName() != null) && (brand.getName().contains("麦当劳"));
  }

  /**
   * When not on wifi, the user must confirm in a dialog, and the positive button's listener takes
   * over; on wifi the download starts at once.
   */
  final void startOfflineDownload()
  {
    if (!NetworkUtils.isWifiConnected(this))
    {
      new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("重要").setMessage("下载该商家所有优惠券，需要消耗大量流量，确定要下载吗？").setPositiveButton("继续下载", new OfflineConfirmListener(this)).setNegativeButton("取消下载", null).show();
      return;
    }
    executeOfflineDownload();
  }

  final void executeOfflineDownload()
  {
    // A new task starts only when none exists, or the previous one is pending, finished or
    // cancelled. A running task is left alone, so repeated taps don't start duplicate downloads.
    if ((this.offlineTask == null) || (this.offlineTask.getStatus() != AsyncTask.Status.RUNNING) || (this.offlineTask.isCancelled()))
    {
      // The task gets its own list, so later changes to items don't change what it downloads.
      ArrayList coupons = new ArrayList();
      coupons.addAll(this.items);
      this.offlineTask = new OfflineDownloadTask(this, this.brand, coupons);
      this.offlineTask.execute(new Void[0]);
      // brand must be non-null here, since its id is the key under which CouponManager holds the
      // task.
      CouponManager.getInstance().putOfflineTask(this.brand.getId(), this.offlineTask);
    }
  }

  @Override
  protected BaseAdapter createAdapter(List list)
  {
    return new BrandCouponAdapter(this, this, list);
  }

  @Override
  protected void initViews()
  {
    super.initViews();
    this.wifiButton = findViewById(R.id.wifi_button);
    this.subShopsEntry = findViewById(R.id.sub_shops_entry);
    // Hidden until refreshContent has a brand to describe.
    this.subShopsEntry.setVisibility(View.INVISIBLE);
    this.offlineDownloadButton = findViewById(R.id.offline_download_button);
    this.logoView = ((AsyncImageView)findViewById(R.id.shop_logo));
    this.shopDescView = ((TextView)findViewById(R.id.shop_desc));
    this.subShopCountView = ((TextView)findViewById(R.id.sub_shop_count));
    this.subShopsEntry.setOnClickListener(this);
    this.offlineDownloadButton.setOnClickListener(this);
    this.wifiButton.setOnClickListener(this);
  }

  @Override
  public void setupEmptyTips(int code, TipsView view)
  {
    super.setupEmptyTips(code, view);
    // Only the empty-result case gets shop-specific text and a click handler; other codes keep the
    // base tips.
    if (code == RESULT_EMPTY)
    {
      view.setContent("该商铺暂时没有优惠券");
      view.setTips("去查看其他的店铺吧");
      view.setOnClickListener(new TipsClickListener(this));
    }
  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.listview_with_header;
  }

  @Override
  protected String buildRequestParams()
  {
    JSONObject params = new JSONObject();
    try
    {
      // The caller's source tag is mapped by the source resolver; if that throws, an empty JSON
      // object is sent instead.
      String from = getIntent().getStringExtra("extra_from");
      params.put("from", AppComponents.getInstance(this).getSourceResolver().resolve(from));
      return params.toString();
    }
    catch (Exception e)
    {
    }
    return params.toString();
  }

  @Override
  protected void refreshContent()
  {
    // Without a brand the shop is fetched first, and the list refresh is skipped for this call.
    if (this.brand == null)
    {
      loadBrand();
      return;
    }
    super.refreshContent();
    this.subShopsEntry.setVisibility(View.VISIBLE);
    if (this.brand != null)
    {
      this.titleBar.setTitleText(this.brand.getName() == null ? "" : this.brand.getName());
      this.logoView.setImageUrlAndLoad(this.brand.getLogo_url());
      this.shopDescView.setText(this.brand.getShop_desc());
      // Nearby shops show how many branches are near the user. Other brands show the total, or,
      // when the count is 0, disable the branch entry and hide its arrow.
      if ((this.brand instanceof NShop))
      {
        NShop nearbyShop = (NShop)this.brand;
        this.subShopCountView.setText("附近共" + nearbyShop.getNearSubShopsCount() + "家分店");
      }
      else
      {
        int count = this.brand.getSub_shop_count();
        if (count > 0)
        {
          this.subShopCountView.setText("共" + count + "家分店");
        }
        else
        {
          this.subShopsEntry.setEnabled(false);
          findViewById(R.id.sub_shops_entry_arrow).setVisibility(View.INVISIBLE);
        }
      }
      if (supportsWifi(this.brand))
        this.wifiButton.setVisibility(View.VISIBLE);
      else
        this.wifiButton.setVisibility(View.GONE);
    }
  }

  @Override
  protected List loadItems()
  {
    // Returns the coupons cached for this shop id.
    return CouponManager.getInstance().getCoupons(this.shopId);
  }

  @Override
  protected void bindTitleButtons()
  {
    addLeftButton(this.titleBar.getLeftButton());
  }

  public CouponTask createLoadTask()
  {
    CouponLoadTask task = new CouponLoadTask(this, getRequestKey(), this.shopId);
    // Server code messages are not shown for this load.
    task.setShowCodeMsg(false);
    return task;
  }

  @Override
  public ApiTask createDataTask()
  {
    return createLoadTask();
  }

  @Override
  public void onClick(View v)
  {
    super.onClick(v);
    if (v == this.subShopsEntry)
    {
      Intent intent = new Intent(this, BrandSubShops.class);
      // Passes the Brand itself, so the branch screen can use it without a lookup.
      intent.putExtra("extra_brand", this.brand);
      startActivity(intent);
    }
    else if (v == this.offlineDownloadButton)
    {
      // The payload is a JSON-like string, for example {shop_id:42}.
      AppComponents.getInstance(this).logEvent("b_offlinedownload", "{shop_id:" + this.shopId + "}");
      if (!NetworkUtils.isNetworkAvailable(this))
      {
        Toast.makeText(this, "无可用网络连接", Toast.LENGTH_SHORT).show();
      }
      else if (PrefsManager.getInstance(this).getValue("_offline_download") == null)
      {
        // The pref is marked before the intro dialog opens, so the dialog appears only on the
        // first tap; later taps go straight to startOfflineDownload.
        PrefsManager.getInstance(this).markValue("_offline_download");
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("重要").setMessage("离线下载，可以一次性下载该商家所有的优惠券，在没有网络的情况下也可以照常使用哦").setPositiveButton("马上下载", new OfflineStartListener(this)).setNegativeButton("暂不下载", null).show();
      }
      else
      {
        startOfflineDownload();
      }
    }
    else if (v == this.wifiButton)
    {
      startActivity(new Intent(this, McWifiActivity.class));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // A passed Brand takes priority. Otherwise the id extra is required and the Brand is looked up
    // in the cache, which may still leave it null for refreshContent to load.
    this.brand = (Brand)getIntent().getSerializableExtra("EXTRA_BRAND");
    if (this.brand == null)
    {
      this.shopId = getIntent().getIntExtra("EXTRA_BRAND_ID", invalidId);
      if (this.shopId == invalidId)
      {
        finish();
        // The framework needs this call; the list base sees isFinishing and loads nothing.
        super.onCreate(savedInstanceState);
        return;
      }
      this.brand = CouponManager.getInstance().getBrand(this.shopId);
    }
    else
    {
      this.shopId = this.brand.getId();
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onItemClick(AdapterView parent, View v, int position, long id)
  {
    // Only clicks from the coupon list are handled; the slider gets the brand and the tapped
    // coupon's id so it can open on that coupon.
    if (parent == this.listView)
    {
      Coupon coupon = (Coupon)this.items.get(position);
      if (coupon != null)
      {
        Intent intent = new Intent(this, CouponDetailsSlider.class);
        intent.putExtra("extra_brand", this.brand);
        intent.putExtra("extra_default_coupon_id", coupon.getId());
        startActivity(intent);
      }
    }
  }
}
