/*
 * Lists a brand's branch shops, with a map action, a show-more footer and an action menu for each
 * branch. The Brand comes from the intent, or from CouponManager by id; if neither gives one, the
 * activity finishes after base setup. Initial items are the nearby branches of an NShop, or an
 * empty list, and SubShopLoadTask fetches data through createLoadTask. Each refreshContent sorts
 * the items with CouponUtils, notifies the adapter and titles the screen with the item count.
 */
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
  /**
   * Null only on the path where onCreate finishes the activity.
   */
  private Brand brand;

  @Override
  protected BaseAdapter createAdapter(List list)
  {
    return new SubShopAdapter(this, list);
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
    // Sorted before the adapter is told of the change, so the list draws the sorted order.
    CouponUtils.sortSubShops(this, this.items);
    this.adapter.notifyDataSetChanged();
    if ((this.brand instanceof NShop))
      this.titleBar.setTitleText("附近分店(" + this.items.size() + ")");
    else
      this.titleBar.setTitleText("全部分店(" + this.items.size() + ")");
    // More than 30 branches reveal the show-more footer: 31 shows it, while 30 keeps it hidden.
    if (this.items.size() > 30)
      this.footerView.setVisibility(View.VISIBLE);
  }

  @Override
  protected List loadItems()
  {
    // Returns null when there is no brand; a brand that isn't an NShop starts empty and depends on
    // the load task.
    if (this.brand == null)
      return null;
    if ((this.brand instanceof NShop))
      return ((NShop)this.brand).getNearSubShops();
    return new ArrayList();
  }

  @Override
  protected void openMap()
  {
    Intent intent = new Intent(this, CouponMapActivity.class);
    intent.putExtra("extra_title", this.brand.getName());
    // The whole items list is passed as the branch extra for the map screen.
    intent.putExtra("extra_sub_shop", (Serializable)this.items);
    startActivity(intent);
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
  public void onClick(View view)
  {
    super.onClick(view);
    if (view == this.footerView)
    {
      SubShopAdapter subShopAdapter = (SubShopAdapter)this.adapter;
      // Each click asks the adapter to reveal more rows, and the footer is hidden once hasMore
      // returns false.
      subShopAdapter.showMore();
      if (subShopAdapter.hasMore())
        this.footerView.setVisibility(View.VISIBLE);
      else
        this.footerView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    this.brand = ((Brand)getIntent().getSerializableExtra("extra_brand"));
    if (this.brand == null)
    {
      int brandId = getIntent().getIntExtra("EXTRA_BRAND_ID", -1);
      this.brand = CouponManager.getInstance().getBrand(brandId);
    }
    // super.onCreate runs before the null check so the base setup happens either way; footer and
    // click setup are skipped when finishing.
    super.onCreate(savedInstanceState);
    if (this.brand == null)
    {
      finish();
    }
    else
    {
      // Inflated without a parent and added as a list footer; it stays hidden until refreshContent
      // sees more than 30 items.
      this.footerView = ( (LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.subshop_footer, null));
      this.footerView.setOnClickListener(this);
      this.footerView.setVisibility(View.GONE);
      this.listView.addFooterView(this.footerView);
      this.listView.setOnItemClickListener(this);
    }
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    super.onItemClick(parent, view, position, id);
    SubShop shop = (SubShop)this.items.get(position);
    String phone = shop.getPhone();
    // Branches without a phone get a two-item menu without the call option; the menus use
    // different listeners because the item positions differ.
    if ((phone == null) || ("".equals(phone)))
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setItems(new String[] { "查看地图", "拷贝信息" }, new SubShopCopyMenuListener(this, shop));
      builder.show();
    }
    else
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setItems(new String[] { "查看地图", "拨打电话", "拷贝信息" }, new SubShopMapMenuListener(this, shop));
      builder.show();
    }
  }
}
