/*
 * Image view that rounds bitmap images through ImageUtils.roundCorners with a radius of 8 and
 * copies its parent's pressed state.
 */
package cn.briletia.coupon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.briletia.common.util.ImageUtils;

public class RoundedImageView extends ImageView {
	// Final with a constant value, so it already holds 8 while the super constructor sets an image
	// given in the layout.
	private final int cornerRadius = 8;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDuplicateParentStateEnabled(true);  // 使得pressed状态能传递到该控件上
	}

	/**
	 * Null or recycled bitmaps give null instead of being rounded.
	 */
	private Bitmap roundBitmap(Bitmap bitmap) {
		return (bitmap == null || bitmap.isRecycled()) ? null : ImageUtils
				.roundCorners(bitmap, cornerRadius);
	}

	@Override
	@TargetApi(4)
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageDrawable(new BitmapDrawable(getContext().getResources(),
				roundBitmap(bitmap)));
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Bitmap drawables go through setImageBitmap so they are rounded too. That method calls
		// the superclass setImageDrawable, so the two do not call each other in a loop.
		if (drawable instanceof BitmapDrawable) {
			setImageBitmap(((BitmapDrawable) drawable).getBitmap());
		} else {
			super.setImageDrawable(drawable);
		}
	}
}
