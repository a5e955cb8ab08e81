/*
 * Lists the locations of one brand, which arrives as the EXTRA_BRAND extra. createTask builds a
 * ShopInfoTask for the brand id and keeps it. onDataLoaded then takes the shop's picture URL and
 * introduction from that same task. Rows are drawn by ShopLocationAdapter, and tapping one opens
 * FantongInfoActivity for that location.
 */
package cn.briletia.coupon.activity.fantong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.briletia.api.model.Brand;
import cn.briletia.common.task.ApiTask;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseListActivity;
import cn.briletia.coupon.model.FantongShopInfo;
import cn.briletia.coupon.model.FantongShopLocation;
import cn.briletia.coupon.widget.TipsView;

import java.util.ArrayList;
import java.util.List;

public class FantongActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {
	private ShopInfoTask shopInfoTask;
	private AsyncImageView brandImage;
	private TextView titleText;
	private Brand brand;

	@Override
	protected BaseAdapter createAdapter(List list) {
		return new ShopLocationAdapter(this, list);
	}

	@Override
	protected void initViews() {
		super.initViews();
		brandImage = (AsyncImageView) findViewById(R.id.brand_image);
		titleText = (TextView) findViewById(R.id.fantong_title_text);
	}

	@Override
	public void showEmptyTips(int reason, TipsView tipsView) {
		super.showEmptyTips(reason, tipsView);
		// Only RESULT_EMPTY gets the shop-specific wording and click handler. Other reasons keep the
		// base tips.
		if (reason == RESULT_EMPTY) {
			tipsView.setContent("该商铺暂时没有优惠券");
			tipsView.setTips("去查看其他的店铺吧");
			tipsView.setOnClickListener(new EmptyTipsClickListener(this));
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fantong;
	}

	@Override
	protected void onDataLoaded() {
		super.onDataLoaded();
		FantongShopInfo info = shopInfoTask.getShopInfo();
		brandImage.setImageUrlAndLoad(info.getPicUrl());
		titleText.setText(info.getIntroduction());
	}

	@Override
	protected List createDataList() {
		return new ArrayList();
	}

	@Override
	public ApiTask createTask() {
		// The task is kept in a field because onDataLoaded reads the shop info from it. Code
		// messages are turned off and the loading indicator on.
		shopInfoTask = new ShopInfoTask(this, this, brand.getId());
		shopInfoTask.setShowCodeMsg(false);
		setShowLoading(true);
		return shopInfoTask;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// The brand is read before super.onCreate, so it is already set if the base class asks for
		// a task during creation. A missing brand closes the screen instead of setting a title.
		brand = (Brand) getIntent().getSerializableExtra("EXTRA_BRAND");
		super.onCreate(bundle);

		if (brand == null)
			finish();
		else
			titleBar.setTitleText(brand.getName());
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		super.onItemClick(parent, v, position, id);
		if (parent == listView) {
			// position indexes dataList. The extra key matches the one FantongInfoActivity reads.
			FantongShopLocation shopLocation = (FantongShopLocation) dataList.get(position);
			Intent intent = new Intent(this, FantongInfoActivity.class);
			intent.putExtra("extra_shop_location", shopLocation);
			startActivity(intent);
		}
	}
}
