/*
 * Web view preset with JavaScript enabled, wide-viewport overview layout, a default chrome client
 * and a WebDownloadListener. It also calls page JavaScript functions through javascript: URLs.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MWebView extends WebView{
	public MWebView(Context context) {
		this(context, null);
	}
	
	public MWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		setWebChromeClient(new WebChromeClient());
		setDownloadListener(new WebDownloadListener(this));
	}
	
	public void callJavascript(String function, String...params){
		StringBuffer sb = new StringBuffer();
		String s = "";
		if(params != null){
			for(String param : params){
				// 转义反斜杠和单引号，避免参数破坏或注入脚本
				String escaped = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'");
				sb.append("'" + escaped + "',");
			}
			s = sb.toString();
		}
		// Each argument becomes a quoted string followed by a comma, and the last comma is
		// dropped, e.g. f with x and it's gives javascript:f('x','it\'s'). A null argument becomes
		// 'null', and no arguments give f().
		loadUrl("javascript:" + function + "(" + (sb.length() > 0 ? s.substring(0, s.length() - 1) : s) + ")");
	}
}
