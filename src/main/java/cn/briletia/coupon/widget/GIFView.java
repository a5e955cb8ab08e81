/*
 * View that plays a GIF from a raw resource through android.graphics.Movie. It measures to the
 * movie's size and stretches each frame to the view's bounds. Every draw picks the frame from the
 * time elapsed since the first draw and then calls invalidate, which keeps the animation running
 * while a movie is loaded.
 */
package cn.briletia.coupon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import cn.briletia.coupon.R;

public class GIFView extends View {
	private Movie movie;
	private long startTime;

	public GIFView(Context context, int resid) {
		// The chained constructor finds no resource with null attrs, so the given id is loaded
		// here.
		this(context, null);
		setDrawable(resid);
	}

	public GIFView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GIFView(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is not passed to super; it is only used to resolve the GIFView attributes.
		super(context, attrs);
		setFocusable(true);
		useSoftwareLayer();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.GIFView, defStyle, 0);
		// Reads the first GIFView attribute, and 0 leaves the movie unset.
		setDrawable(a.getResourceId(0, 0));
		a.recycle();
	}

	@SuppressLint("NewApi")
	private void useSoftwareLayer() {
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		// Playback time starts at the first draw, not at construction.
		if (startTime == 0) {
			startTime = now;
		}
		if (movie != null) {
			int duration = movie.duration();
			// A duration of 0, for example a single frame, is replaced by 1000 so the modulo below
			// never divides by zero.
			if (duration == 0) {
				duration = 1000;
			}
			// For example, 2500 ms elapsed in a 1000 ms movie shows the frame at 500 ms.
			int relTime = (int) ((now - startTime) % duration);
			movie.setTime(relTime);
			// Separate scales stretch the movie to the view without keeping its aspect ratio.
			float scaleX = getWidth() * 1.0f / movie.width();
			float scaleY = getHeight() * 1.0f / movie.height();
			canvas.save();
			canvas.scale(scaleX, scaleY);
			movie.draw(canvas, 0, 0);
			canvas.restore();
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {// 读取到有效的gif图
			int movieWidth = movie.width();
			int movieHeight = movie.height();
			// resolveSize keeps the movie's size unless the spec is exact or caps it lower.
			setMeasuredDimension(resolveSize(movieWidth, widthMeasureSpec),
					resolveSize(movieHeight, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setDrawable(int resid) {
		// An id of 0 leaves the current movie in place.
		if (resid != 0) {
			InputStream is = getContext().getResources().openRawResource(resid);
			// decodeStream returns null on undecodable data, which onDraw and onMeasure check for.
			movie = Movie.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
			}
			// The new movie may change the measured size, so layout runs again.
			requestLayout();
		}
	}

}
