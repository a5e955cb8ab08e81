/*
 * Lists the shops where one coupon can be used, under a header with the coupon's name, image,
 * validity and prices. The brand and coupon come from intent extras. createLoader builds a
 * CouponShopLoadTask for the current page, and bindData sorts the loaded items and fills the
 * header. Tapping a shop opens a dialog of map and copy actions, plus a call action when the shop
 * has a phone number, and openMap passes the whole list to CouponMapActivity.
 */
package cn.briletia.coupon.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.Coupon;
import cn.briletia.api.model.Shop;
import cn.briletia.common.task.ApiTask;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.CouponRecordUtil;
import cn.briletia.coupon.util.ShopUtil;
import cn.briletia.coupon.widget.PriceView;
import cn.briletia.coupon.widget.TipsView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponSubShops extends BaseListActivity {
	private Brand brand;
	private Coupon coupon;
	private AsyncImageView brandImage;
	private TextView nameView;
	private TextView validView;
	private PriceView priceView;
	private TextView oldPriceView;
	private LinearLayout footerView;
	
	@Override
	protected BaseAdapter createAdapter(List list) {
		return new SubShopAdapter(this, list);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		listView.setOnItemClickListener(this);
		brandImage = (AsyncImageView) findViewById(R.id.brand_image);
		nameView = (TextView) this.findViewById(R.id.brand_name);
		priceView = (PriceView) findViewById(R.id.sell_price);
		validView = (TextView) findViewById(R.id.short_date);
		oldPriceView = (TextView) findViewById(R.id.orig_price);
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The load-more footer starts hidden; bindData shows it for more than 30 items, and
		// onClick keeps it in step with the adapter.
		footerView = (LinearLayout) inflater.inflate(R.layout.load_more_bar, null);
		footerView.setOnClickListener(this);
		footerView.setVisibility(View.GONE);
		listView.addFooterView(footerView);		
	}
	
	@Override
	public void setupTips(int emptyId, TipsView view) {
		super.setupTips(emptyId, view);
		// Only the empty result gets custom texts and a tap that returns to the previous screen.
		if (emptyId == RESULT_EMPTY) {
			view.setContent("该优惠券暂无可用商铺");
			view.setTips("点击返回上一页");
			view.setOnClickListener(new BackToPreviousListener(this));
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.coupon_sub_shops;
	}
	
	@Override
	protected void bindData() {
		super.bindData();
		// Sorts items in place before the count is written into the title.
		ShopUtil.sortShops(this, items);
		listTitleBar.setTitleText("可用分店("+ items.size() + ")");
		nameView.setText(coupon.getName());		
		brandImage.setImageUrlAndLoad(coupon.getImageUrl());
		validView.setText("有效期至" + CouponRecordUtil.formatValidDate(coupon));
		priceView.setPrice(coupon.getPrice());
		String oldPrice = coupon.getOriginalPrice();
		// An original price that is null, the text "null" or empty hides the old price; otherwise
		// e.g. 30 shows as ￥30 with a strike-through.
		if (oldPrice == null || "null".equals(oldPrice) || "".equals(oldPrice)) {
			oldPriceView.setVisibility(View.GONE);			
		}
		else {
			oldPriceView.setVisibility(View.VISIBLE);
			// setFlags replaces the paint's flags, leaving strike-through as the only one set.
			oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			oldPriceView.setText("￥" + oldPrice);
		}	
		if (items.size() > 30) 
			footerView.setVisibility(View.VISIBLE);		
	}
	
	@Override
	protected List createItems() {
		// Null when either extra is missing; otherwise the list starts empty.
		if (brand == null || coupon == null) return null;
		List list = new ArrayList();
		return list;
	}
	
	@Override
	protected void openMap() {
		Intent map = new Intent(this, CouponMapActivity.class);
		map.putExtra("extra_title", brand.getName());
		// The list is passed without the single-shop extra, so the map treats it as several shops
		// and hides its route button.
		map.putExtra("extra_sub_shop", (Serializable) items);
		startActivity(map);
	}
	
	@Override
	public ApiTask createLoader() {
		// Each request carries the current page index plus the brand and coupon ids, so both must
		// be set.
		return new CouponShopLoadTask(this, this, getPageIndex(), brand.getId(), coupon.getId());
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each tap asks the adapter for more rows, and the footer is hidden once hasMore reports
		// none left.
		if (v == footerView) {
			SubShopAdapter adapter = (SubShopAdapter) listAdapter;
			adapter.loadMore();
			if (adapter.hasMore())
				footerView.setVisibility(View.VISIBLE);
			else 
				footerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate because createItems, createLoader and openMap read them.
		brand = (Brand)getIntent().getSerializableExtra("EXTRA_BRAND");
		coupon = (Coupon)getIntent().getSerializableExtra("EXTRA_COUPON");		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Shop shop = (Shop) items.get(position);
		String phone = shop.getPhone();
		// Without a phone number the dialog omits the call option and uses a listener that matches
		// the two-item list; each option array must stay in the order its listener expects.
		if (phone == null || "".equals(phone)) {			
            String[] optionItem = new String[] { "查看地图", "拷贝信息" }; 
            AlertDialog.Builder builder = new AlertDialog.Builder(this); 
            builder.setItems(optionItem, new ShopActionsListener(this, shop)); 
            builder.show(); 				
			return; 
		}
        String[] optionItem = new String[] { "查看地图", "拨打电话", "拷贝信息" }; 
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setItems(optionItem, new ShopActionsWithCallListener(this, shop)); 
        builder.show();
	}
}
