/*
 * Shows and hides a ProgressBar made on creation, placing it in the given container while the
 * first page loads.
 */
package com.solsalio.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/** A spinning wheel in the container while the first page loads. */
class ProgressHelper {
	private final ViewGroup container;
	private final ProgressBar wheel;

	ProgressHelper(Context context, ViewGroup container) {
		this.container = container;
		this.wheel = new ProgressBar(context);
	}

	void show() {
		// Inserts at index 1, so the container must already hold at least one child. show must not
		// run again before hide, because a view can have only one parent.
		container.addView(wheel, 1);
	}

	void hide() {
		// Removing a wheel that is not in the container does nothing.
		container.removeView(wheel);
	}
}
