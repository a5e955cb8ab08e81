/*
 * Opens WebViewActivity with URLs under and outside the app's own server, then checks the URL the
 * WebView actually loaded, the title, the WebView settings and the client callbacks. Own-server
 * links get common parameters appended, and foreign links load unchanged. A load error shows the
 * error page and a click on it reloads the page. APK downloads are handed to an external VIEW
 * intent. A link the installed callbacks accept is reported as handled and never loaded.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.net.ServerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;

/** The in-app page: the link with the common parameters, the title, the error page and reload, downloads to the browser. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void loadsWithCommonParamsAndReloadsFromTheErrorPage() {
		// This URL already has a query string, so the common parameters must be appended after "&"
		// instead of "?".
		String url = ServerApi.baseUrl() + "/coupon3.7/view/android/shop.php?shop_id=101";
		Intent i = new Intent().putExtra("extra_url", url).putExtra("extra_title", "麦香汉堡").putExtra("extra_share", true);
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		ShadowWebView sw = shadowOf(web);
		String loaded = sw.getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(url + "&") && loaded.contains("platform=Android"));
		assertEquals("麦香汉堡", ((TextView) a.findViewById(R.id.title)).getText().toString());

		// Error code -2 is fed straight to the WebViewClient, which must show the error page, and
		// a click on that page reloads exactly once.
		sw.getWebViewClient().onReceivedError(web, -2, "offline", loaded);
		View error = a.findViewById(R.id.error_page);
		assertEquals(View.VISIBLE, error.getVisibility());
		error.performClick();
		assertEquals(1, sw.getReloadInvocations());

		// The download listener does not fetch the file itself but starts a VIEW intent for the
		// same URL.
		sw.getDownloadListener().onDownloadStart("http://127.0.0.1:8080/files/apk/a.apk", "", "", "application/vnd.android.package-archive", 1);
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:8080/files/apk/a.apk", browser.getDataString());
	}

	@Test
	public void paramsEncodedAndOnlyForTheOwnServerNoFileUrlAccess() {
		// The model contains spaces, which must appear percent-encoded as %20 in the
		// platform_model parameter.
		ShadowBuild.setModel("Pixel 7 Pro");
		String own = ServerApi.baseUrl() + "/coupon3.7/view/android/term.php";
		WebView web = (WebView) Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("extra_url", own))
				.setup().get().findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("platform_model=Pixel%207%20Pro"));
		// Both file-URL access settings are expected to be off for pages loaded here.
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());

		// A foreign host gets no parameters, so the loaded URL equals the given one exactly.
		String other = "http://www.example.com/page?id=1";
		web = (WebView) Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("extra_url", other))
				.setup().get().findViewById(R.id.webview);
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aLinkTheCallbackHandlesIsNotLoaded() {
		String url = ServerApi.baseUrl() + "/coupon3.7/view/android/term.php";
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("extra_url", url)).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		// The callbacks are replaced after setup, and the client asks them before loading a link.
		a.mCallbacks = new BaseWebViewActivity.WebviewCallbacks() {
			public void onReceivedTitle(WebView view, String title) {
			}

			public void onPageFinished(WebView view, String url) {
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				return link.startsWith("tel:");
			}
		};
		// The callback accepts tel: links, so the client reports the link as handled.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
		// The last loaded URL is still the first page, with "?" because that URL had no query of
		// its own, so the tel: link was never loaded.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url + "?"));
	}
}
