/*
 * TextView that shortens its text after layout so it fits the configured lines or maxLines, ending
 * it with "...". It keeps the caller's text in a field, so each refit starts from the full
 * original and not from an already shortened string.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FitTextView extends TextView {
	private int lines, maxLines;
	private CharSequence text;
	private boolean needsRefit = false;
	private boolean ellipsizing = false;

	public FitTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void ellipsize() {
		// Without a lines or maxLines setting the text is left as is.
		if (lines == 0 && maxLines == 0) {
			return;// 未设置行数
		}
		float currentMaxLines;
		float visibleLines;
		if (lines == 0) {
			currentMaxLines = maxLines;
		} else if (maxLines == 0) {
			currentMaxLines = lines;
		} else {
			currentMaxLines = Math.min(lines, maxLines);
		}
		// The budget leaves room for the tail. For example, maxLines 2 on a 300 px wide view gives
		// 1.7 × 300 = 510 px, and a single line gives 0.9 × 300 = 270 px.
		if (currentMaxLines > 1)
			visibleLines = currentMaxLines - 0.3f;
		else {
			visibleLines = currentMaxLines - 0.1f;
		}
		float maxWidth = visibleLines * getWidth();
		String currentText = text != null ? text.toString() : "";
		// Measures all lines as one long run and returns how many leading characters fit within
		// maxWidth.
		int position = getPaint().breakText(currentText, true, maxWidth, null);
		if (position < currentText.length()) {
			currentText = currentText.substring(0, position) + PROCESSED_TAIL;
		}
		// The flag makes the override skip this call, so the shortened text does not replace the
		// original or request another refit.
		ellipsizing = true;
		setText(currentText);
		ellipsizing = false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Refits when the size changes or new text has arrived since the last layout.
		if (changed || needsRefit) {
			ellipsize();
		}
	}

	@Override
	public void setLines(int lines) {
		super.setLines(lines);
		this.lines = lines;
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		maxLines = maxlines;
	}

	@Override
	public void setText(CharSequence txt, BufferType bufferType) {
		super.setText(txt, bufferType);
		// text keeps the caller's unshortened original. ellipsize's own output does not replace it.
		if (!ellipsizing) {
			this.needsRefit = true;
			text = txt;
		}
	}

	private static final String PROCESSED_TAIL = "...";
}
