/*
 * Web view that turns command URIs into app actions. handleCommand parses a string into a Uri and
 * maps it to a CmdType. It first offers the command to the registered CouponCmdListener, then
 * falls back to built-in handling: resource downloads fed back to the page through the setElement
 * JavaScript function, batches given as a JSON array, and WebOpener for everything else.
 * setWebViewClient is overridden to only remember the client, so the internal CouponWebViewClient
 * stays installed.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebViewClient;

import java.io.File;

import org.json.JSONArray;

import cn.briletia.coupon.activity.CmdType;
import cn.briletia.coupon.util.ResourceCache;
import cn.briletia.coupon.util.WebOpener;

public class CouponWebView extends MWebView {
	private WebViewClient defaultClient = new CouponWebViewClient(this);

	public CouponWebView(Context context) {
		this(context, null);
	}

	public CouponWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Goes to the superclass because this class's own override only records the client.
		super.setWebViewClient(defaultClient);
		getSettings().setSupportZoom(false);
	}

	private void handleDownloadElement(Uri cmd) {
		String element = cmd.getQueryParameter("element");
		String property = cmd.getQueryParameter("param");
		String url = cmd.getQueryParameter("value");
		// Only http and https values pass. Others are logged and dropped.
		if (!URLUtil.isNetworkUrl(url)) {
			Log.w("CustomWebView", "invalid url." + cmd.toString());
			return;
		}
		File f = ResourceCache.getInstance().getCachedFile(url);
		if (f != null) {
			callJavascript("setElement", element, property, "file://"
					+ f.getAbsolutePath());
		} else {
			ResourceCache.getInstance().download(url, new ElementDownloadCallback(this, element, property));
		}
	}

	private void handleCommand(String cmd) {
		try {
			Uri cmdUri = Uri.parse(cmd);
			CmdType type = CmdType.fromUri(cmdUri);
			if (type == null) {
				Log.w("CustomWebView", "Invalid command: " + cmd);
			} else {
				Log.i("CustomWebView", "Acme CMD: " + cmd);
				// A listener returning true consumes the command and skips the built-in handling.
				if (cmdListener == null || !cmdListener.onCouponCmd(type, cmdUri)) {
					switch (type) {
					case DownloadElement:
						handleDownloadElement(cmdUri);
						break;
					case MultiCmd:
						// The cmd parameter holds a JSON array of command strings, each handled
						// recursively. A parse error lands in the catch, and commands already run
						// stay done.
						String cmds = cmdUri.getQueryParameter("cmd");
						JSONArray cmdArray = new JSONArray(cmds);
						for (int i = 0; i < cmdArray.length(); i++) {
							handleCommand(cmdArray.getString(i));
						}
						break;
					default:
						WebOpener.open(getContext(), cmd);
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e("CustomWebView", "", e);
		}
	}

	private CouponCmdListener cmdListener;

	public void setCouponCmdListener(CouponCmdListener listener) {
		this.cmdListener = listener;
	}

	WebViewClient customClient;

	@Override
	public void setWebViewClient(WebViewClient client) {
		customClient = client;
	}

}
