/*
 * Robolectric tests that each build one custom view, either in code or from a built attribute set,
 * and check one behaviour. FitTextView must keep text that the caller already ended in dots.
 * FontTextView's width limit must fit the text in its own typeface. DotTextView must reserve the
 * dot's width as left padding and accept null text. GridListView's header must fall back when a
 * pull is cancelled. RoundedImageView must clear the corners of an image set from layout. Native
 * graphics mode gives real text measurement and real bitmap pixels.
 */
package cn.briletia.coupon.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Custom views on their own: fitted and sized text, the dot text, the pull header, rounded images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void fitTextKeepsCallerTextEndingInDots() {
		// The view gets fixed 400×100 layout params and a single line, so "more..." fits easily.
		FitTextView v = new FitTextView(app, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(400, 100));
		v.setMaxLines(1);
		v.setText("first");
		// The second setText replaces the first, and only the latest text should survive
		// measuring.
		v.setText("more...");
		// Exact measure and layout run whatever fitting the view does. Afterwards the caller's
		// "more..." must come back unchanged, not re-ellipsized.
		v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 400, 100);
		assertEquals("more...", v.getText().toString());
	}

	@Test
	public void fontTextLimitFitsCodeCreatedViewInItsFont() {
		FontTextView plain = new FontTextView(app);
		plain.setText("coupon");
		// A 20 px limit is far narrower than "coupon" at the default size, so the view has to
		// shrink the text.
		plain.setTextWidthLimit(20);
		assertTrue(plain.getPaint().measureText("coupon") <= 20);

		FontTextView mono = new FontTextView(app);
		mono.setTypeface(Typeface.MONOSPACE);
		mono.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
		String text = "iiiiiiii";
		// The limit is one pixel under the text's own width, so any shrink is enough. For example,
		// a width of 192.4 px gives (int) 192.4 − 1 = 191. Checking against the monospace paint
		// means the view must measure in its own typeface.
		int limit = (int) mono.getPaint().measureText(text) - 1;
		mono.setText(text);
		mono.setTextWidthLimit(limit);
		assertTrue(mono.getPaint().measureText(text) <= limit);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void dotTextReservesDotWidthAndTakesNullText() {
		DotTextView inCode = new DotTextView(app);
		// Built in code with no attributes, the left padding is just the dot, one text size wide,
		// truncated to whole pixels.
		int dot = (int) inCode.getTextSize();
		assertEquals(dot, inCode.getPaddingLeft());

		DotTextView padded = new DotTextView(app, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.paddingLeft, "10px").build());
		// Padding from attributes is kept, and the dot is added on top of it. For example, a text
		// size of 28 px gives 10 + 28 = 38.
		assertEquals(10 + dot, padded.getPaddingLeft());

		padded.setText(null);
		assertEquals("", padded.getText().toString());
	}

	@Test
	public void cancelledPullHidesHeader() {
		GridListView list = new GridListView(app);
		// The cast selects the ListAdapter overload for the null argument. The header still sits
		// at position 0 of the wrapping adapter that getAdapter returns.
		list.setAdapter((ListAdapter) null);
		View header = list.getAdapter().getView(0, null, list);
		// Records the header's top padding at rest, as the baseline for both checks.
		int hidden = header.getPaddingTop();
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// These events go down at y 0, then move to 300 and 600. This drags the list down far
		// enough to reveal part of the header.
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 0, 600, 0));
		assertTrue(header.getPaddingTop() > hidden);
		// A cancel arrives instead of an up, and the header must return to exactly its resting
		// padding.
		list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 0, 600, 0));
		assertEquals(hidden, header.getPaddingTop());
	}

	@Test
	public void roundedImageRoundsImageFromLayout() {
		RoundedImageView v = new RoundedImageView(app, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.src, "@drawable/guide1").build());
		// The image is read back as a bitmap. A corner alpha under 128 means rounding cleared the
		// top-left pixel.
		int corner = ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0);
		assertTrue(Color.alpha(corner) < 128);
	}
}
