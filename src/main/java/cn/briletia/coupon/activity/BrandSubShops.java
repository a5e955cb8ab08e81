package cn.briletia.coupon.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.SubShop;
import cn.briletia.common.task.ApiTask;
import cn.briletia.coupon.R;
import cn.briletia.coupon.model.NShop;
import cn.briletia.coupon.task.CouponTask;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.CouponUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrandSubShops extends BaseListActivity
  implements AdapterView.OnItemClickListener
{
  private LinearLayout footerView;
  private Brand brand;

  @Override
  protected BaseAdapter createAdapter(List paramList)
  {
    return new SubShopAdapter(this, paramList);
  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.list;
  }

  @Override
  protected void refreshContent()
  {
    super.refreshContent();
    CouponUtils.sortSubShops(this, this.items);
    this.adapter.notifyDataSetChanged();
    if ((this.brand instanceof NShop))
      this.titleBar.setTitleText("附近分店(" + this.items.size() + ")");
    else
      this.titleBar.setTitleText("全部分店(" + this.items.size() + ")");
    if (this.items.size() > 30)
      this.footerView.setVisibility(View.VISIBLE);
  }

  @Override
  protected List loadItems()
  {
    if (this.brand == null)
      return null;
    if ((this.brand instanceof NShop))
      return ((NShop)this.brand).getNearSubShops();
    return new ArrayList();
  }

  @Override
  protected void openMap()
  {
    Intent localIntent = new Intent(this, CouponMapActivity.class);
    localIntent.putExtra("extra_title", this.brand.getName());
    localIntent.putExtra("extra_sub_shop", (Serializable)this.items);
    startActivity(localIntent);
  }

  public CouponTask createLoadTask()
  {
    return new SubShopLoadTask(this, this, getRequestKey(), this.brand.getId());
  }

  @Override
  public ApiTask createDataTask()
  {
    return createLoadTask();
  }

  @Override
  public void onClick(View paramView)
  {
    super.onClick(paramView);
    if (paramView == this.footerView)
    {
      SubShopAdapter localSubShopAdapter = (SubShopAdapter)this.adapter;
      localSubShopAdapter.showMore();
      if (localSubShopAdapter.hasMore())
        this.footerView.setVisibility(View.VISIBLE);
      else
        this.footerView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    this.brand = ((Brand)getIntent().getSerializableExtra("extra_brand"));
    if (this.brand == null)
    {
      int i = getIntent().getIntExtra("EXTRA_BRAND_ID", -1);
      this.brand = CouponManager.getInstance().getBrand(i);
    }
    super.onCreate(paramBundle);
    if (this.brand == null)
    {
      finish();
    }
    else
    {
      this.footerView = ( (LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.subshop_footer, null));
      this.footerView.setOnClickListener(this);
      this.footerView.setVisibility(View.GONE);
      this.listView.addFooterView(this.footerView);
      this.listView.setOnItemClickListener(this);
    }
  }

  @Override
  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    super.onItemClick(paramAdapterView, paramView, paramInt, paramLong);
    SubShop localSubShop = (SubShop)this.items.get(paramInt);
    String str = localSubShop.getPhone();
    if ((str == null) || ("".equals(str)))
    {
      AlertDialog.Builder localBuilder2 = new AlertDialog.Builder(this);
      localBuilder2.setItems(new String[] { "查看地图", "拷贝信息" }, new SubShopCopyMenuListener(this, localSubShop));
      localBuilder2.show();
    }
    else
    {
      AlertDialog.Builder localBuilder1 = new AlertDialog.Builder(this);
      localBuilder1.setItems(new String[] { "查看地图", "拨打电话", "拷贝信息" }, new SubShopMapMenuListener(this, localSubShop));
      localBuilder1.show();
    }
  }
}
