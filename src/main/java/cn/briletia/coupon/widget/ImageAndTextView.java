/*
 * Inflates its icon and label from widget_image_and_text into this vertical layout and exposes
 * setters for both.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.coupon.R;

/**
 * An icon over its label (one button of the share sheet), from layout widget_image_and_text.
 */
public class ImageAndTextView extends LinearLayout {
	private ImageView mImage;
	private TextView mText;

	public ImageAndTextView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// The inflated layout must supply an ImageView with id image and a TextView with id text;
		// the casts and both setters depend on them.
		LayoutInflater.from(context).inflate(R.layout.widget_image_and_text, this, true);
		mImage = (ImageView) findViewById(R.id.image);
		mText = (TextView) findViewById(R.id.text);
	}

	public void setImageResource(int res) {
		mImage.setImageResource(res);
	}

	public void setText(CharSequence text) {
		mText.setText(text);
	}
}
