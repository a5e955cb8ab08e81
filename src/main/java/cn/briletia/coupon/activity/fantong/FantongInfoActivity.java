/*
 * Shows one shop location's information and its discount as two digit images, with a button that
 * opens the order form for this location and closes this screen.
 */
package cn.briletia.coupon.activity.fantong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseActivity;
import cn.briletia.coupon.model.FantongShopLocation;

public class FantongInfoActivity extends BaseActivity {

	private TextView infoText;

	private Button orderButton;

	private FantongShopLocation shopLocation;

	/**
	 * Ten drawables, one for each index from 0 to 9, picked by the discount digits below.
	 */
	private int[] discountImageIds = new int[] { 
			R.drawable.shop_fantong_logo_01,
			R.drawable.shop_fantong_logo_02,
			R.drawable.shop_fantong_logo_03, 
			R.drawable.shop_fantong_logo_04,
			R.drawable.shop_fantong_logo_05, 
			R.drawable.shop_fantong_logo_06,
			R.drawable.shop_fantong_logo_07, 
			R.drawable.shop_fantong_logo_08,
			R.drawable.shop_fantong_logo_09,
			R.drawable.shop_fantong_logo_10, };

	@Override
	protected void initViews() {
		super.initViews();

		infoText = (TextView) findViewById(R.id.info_text);
		infoText.setText(shopLocation.getFantongInformation());
		orderButton = (Button) findViewById(R.id.order_button);
		orderButton.setOnClickListener(this);

		double discount = Double.parseDouble(shopLocation.getFantongDiscount());
		ImageView discountImage = (ImageView) findViewById(R.id.discount_image);
		// The cast binds before %, so this picks the last digit of the integer part. For a
		// discount of "8.5", (int) 8.5 % 10 gives index 8, and the second image uses (int) 85.0 %
		// 10, which gives index 5.
		int imgId = (int) discount % 10;
		discountImage.setImageResource(discountImageIds[imgId]);

		discountImage = (ImageView) findViewById(R.id.discount_image2);
		imgId = (int) (discount * 10) % 10;
		discountImage.setImageResource(discountImageIds[imgId]);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fantonginfo;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == orderButton) {
			Intent intent = new Intent(this, FantongOrderActivity.class);
			// The "location" key matches the one FantongOrderActivity reads.
			intent.putExtra("location", shopLocation);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The location is read before super.onCreate, so it is already set if the views are built
		// during creation.
		shopLocation = (FantongShopLocation) getIntent()
				.getSerializableExtra("extra_shop_location");
		super.onCreate(savedInstanceState);
		titleBar.setTitleText(shopLocation.getSubName());
	}
}
