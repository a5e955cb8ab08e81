/*
 * Configures BaseWebViewActivity through its hooks. getLayout supplies the layout and
 * getWebviewCallbacks the page events, while the two intent extras decide the title and what back
 * does.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.briletia.coupon.R;

/**
 * 网页: the in-app web page. Title from extra_title, else the page's own title; started from a push
 * notification (extra_back_to_main_enabled), back returns to the main screen.
 */
public class WebViewActivity extends BaseWebViewActivity {
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_BACK_TO_MAIN_ENABLED = "extra_back_to_main_enabled";

	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so mTitle is already set while the base class runs.
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		super.onCreate(savedInstanceState);
		if (!TextUtils.isEmpty(mTitle)) {
			setTitle(mTitle);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_webview;
	}

	@Override
	protected WebviewCallbacks getWebviewCallbacks() {
		return new WebviewCallbacks() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A page's own title is used only when no extra title was given, so an explicit
				// title is never overwritten.
				if (TextUtils.isEmpty(mTitle)) {
					setTitle(title);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every link itself instead of handing it
				// elsewhere.
				return false;
			}
		};
	}

	@Override
	public void onBackPressed() {
		// The main screen is started only when the page was launched with the flag and nothing
		// lies beneath it in the task. super.onBackPressed then closes this page in every case.
		if (getIntent().getBooleanExtra(EXTRA_BACK_TO_MAIN_ENABLED, false) && isTaskRoot()) {
			startActivity(new Intent(this, MainActivity.class));
		}
		super.onBackPressed();
	}
}
