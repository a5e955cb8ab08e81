/*
 * Shows one image on its own, with the title bar hidden, loaded from the URL in the "extra_url"
 * intent extra. onCreate reads the extra and finishes the activity at once when it is absent;
 * otherwise it starts the asynchronous load.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.view.View;

import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;

public class ImageOperate extends BaseActivity {
	private AsyncImageView imageView;
	private String imageUrl;
	
	@Override
	protected void initViews() {
		super.initViews();
		imageView = (AsyncImageView) findViewById(R.id.image);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.image_activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar.setVisibility(View.GONE);
		
		imageUrl = getIntent().getStringExtra("extra_url");
		if (imageUrl == null) {
			finish();
		} else {
			imageView.setImageUrlAndLoad(imageUrl);
		}
	}
}
