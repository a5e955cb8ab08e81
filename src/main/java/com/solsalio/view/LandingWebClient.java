/*
 * Listeners for LandingWebViewDialog. Two of them stop the loading animation, one when the page
 * finishes and one when progress reaches 100, so stopLoadingAnimation must tolerate being called
 * twice. A download link hands its URL to a new DownloadAgent and closes the dialog, and the close
 * button closes it as well.
 */
package com.solsalio.view;

import android.view.View;
import android.view.animation.Animation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsalio.common.DownloadAgent;

/** The landing page's client: shows the wheel while a page loads. */
class LandingWebClient extends WebViewClient {
	private final LandingWebViewDialog dialog;

	LandingWebClient(LandingWebViewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		dialog.stopLoadingAnimation();
	}
}

/** Stops the wheel when the page is fully loaded. */
class LandingChromeClient extends WebChromeClient {
	private final LandingWebViewDialog dialog;

	LandingChromeClient(LandingWebViewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		if (progress == 100) {
			dialog.stopLoadingAnimation();
		}
	}
}

/** A download link on the landing page goes to the download service. */
class LandingDownloadListener implements DownloadListener {
	private final LandingWebViewDialog dialog;

	LandingDownloadListener(LandingWebViewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Only the URL is used; the user agent, disposition, type and length are not passed on.
		new DownloadAgent(dialog.context, url);
		dialog.dismiss();
	}
}

/**
 * Closes the landing dialog when its close view is tapped.
 */
class CloseClickListener implements View.OnClickListener {
	private final LandingWebViewDialog dialog;

	CloseClickListener(LandingWebViewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}

/** Nothing to do around the wheel's turns. */
class LoadingAnimationListener implements Animation.AnimationListener {
	/**
	 * Keeps no reference to the dialog.
	 */
	LoadingAnimationListener(LandingWebViewDialog dialog) {
	}

	public void onAnimationStart(Animation a) {
	}

	public void onAnimationEnd(Animation a) {
	}

	public void onAnimationRepeat(Animation a) {
	}
}
