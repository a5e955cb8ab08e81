/*
 * Shows a gallery of guide images: two built-in drawables by default, or the int array passed as
 * EXTRA_IMGS.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.briletia.common.widget.MGallery;
import cn.briletia.coupon.R;

public class UserGuideActivity extends BaseActivity {
	private MGallery guideGallery;

	private void setupGallery() {
		GuideAdapter galleryAdapter = new GuideAdapter(this, this);

		guideGallery.setAdapter(galleryAdapter);
		// Unselected gallery items are drawn at full alpha, like the selected one.
		guideGallery.setUnselectedAlpha(1);

		guideGallery.setOnItemSelectedListener(new GuideItemSelectedListener(this, galleryAdapter));
	}

	@Override
	protected void initViews() {
		super.initViews();
		guideGallery = (MGallery) findViewById(R.id.guide_gallery);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.userguide;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		int[] imgs = intent.getIntArrayExtra("EXTRA_IMGS");
		if (imgs != null) {
			imageIds = imgs;
		}

		// Runs after imageIds has been settled, so the adapter is built once the final images are
		// known.
		setupGallery();
	}

	int[] imageIds = { R.drawable.guide1, R.drawable.guide2 };
}
