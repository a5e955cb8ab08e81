/*
 * Full-window translucent dialog that shows a landing page in a WebView, with a loading spinner
 * and a close button. The constructor sizes the window and inflates the layout. Only for a
 * non-null url does it start the spinner, attach chrome, page and download handlers that each hold
 * this dialog, load the page and wire the close button. stopLoadingAnimation is the
 * package-visible counterpart that clears and hides the spinner.
 */
package com.solsalio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solsalio.common.AppLog;
import com.solsalio.common.ExchangeConstants;
import com.solsalio.view.res.AnimIds;
import com.solsalio.view.res.LayoutIds;
import com.solsalio.view.res.ViewIds;

public class LandingWebViewDialog extends Dialog {

	Context context;

	Animation loadingAnimation;

	public LandingWebViewDialog(Context context, String url) {
		// The fullscreen flag only chooses between the two translucent no-title themes.
		super(context, ExchangeConstants.full_screen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.FILL_PARENT;
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		int layoutViewId = LayoutIds.landingDialog(context);
		View content = LayoutInflater.from(context).inflate(layoutViewId, null);
		// Content must be set before any findViewById below, which searches this window's views.
		getWindow().setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		AppLog.debug(ExchangeConstants.LOG_TAG, url);
		// With a null url nothing is loaded and the close button gets no listener.
		if (url != null) {
			startLoadingAnimation();
			WebView wv = (WebView) findViewById(ViewIds.webView(this.context));
			wv.setWebChromeClient(new LandingChromeClient(this));
			wv.setWebViewClient(new LandingWebClient(this));
			wv.setDownloadListener(new LandingDownloadListener(this));
			wv.loadUrl(url);

			findViewById(ViewIds.closeButton(this.context)).setOnClickListener(new CloseClickListener(this));
		}
	}

	private void startLoadingAnimation() {
		ImageView loadingView = (ImageView) findViewById(ViewIds.loadingImage(context));
		loadingView.setVisibility(View.VISIBLE);
		// The animation is loaded once and reused; its interpolator and listener are set again on
		// every start.
		if (loadingAnimation == null) {
			loadingAnimation = AnimationUtils.loadAnimation(context, AnimIds.loading(context));
		}
		loadingAnimation.setInterpolator(new LinearInterpolator());
		loadingAnimation.setAnimationListener(new LoadingAnimationListener(this));
		loadingView.startAnimation(loadingAnimation);
	}

	final void stopLoadingAnimation() {
		ImageView loadingView = (ImageView) findViewById(ViewIds.loadingImage(context));
		// Clearing first stops the running animation before the view is hidden.
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
	}
}
