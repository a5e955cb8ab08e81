/*
 * AsyncImageView variant that only swaps in its own layout resource through getLayout, leaving
 * loading and display to the base class.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.coupon.R;

public class SizeAutoViewAsyncImageView extends AsyncImageView {

	public SizeAutoViewAsyncImageView(Context context) {
		super(context);
	}

	public SizeAutoViewAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayout() {
		return R.layout.widget_async_auto_size_image_view;
	}
}
