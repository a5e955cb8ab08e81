/*
 * Hosts a WebView that loads the URL passed in EXTRA_URL. For the app's own server, it first
 * appends a query string of app, device, location and account values. Every load goes through
 * mClient: a page start posts the loading dialog and arms a one-minute timeout on mHandler, and a
 * page finish cancels the timeout and hides the dialog a second later. A load error or the timeout
 * shows the error page, and clicking that page clears the error flag and reloads. Subclasses
 * supply the layout and may return WebviewCallbacks from getWebviewCallbacks to intercept URLs and
 * watch page events.
 */
package cn.briletia.coupon.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.briletia.common.location.CityHolder;
import cn.briletia.common.location.ICity;
import cn.briletia.common.location.LocationHolder;
import cn.briletia.common.net.NetUtil;
import cn.briletia.common.util.IntentUtil;
import cn.briletia.common.util.PackageUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.model.UserInfo;
import cn.briletia.coupon.net.ServerApi;
import cn.briletia.coupon.util.MiPushManager;
import cn.briletia.coupon.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public abstract class BaseWebViewActivity extends BaseFrameActivity implements View.OnClickListener {
    
    /**
     * Intent extra holding the start URL, read once in onCreate.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_SHARE = "extra_share";
    
    /**
     * Hooks from getWebviewCallbacks, set in onCreate before the first load; null means no hooks,
     * and every guarded call is skipped.
     */
    protected WebviewCallbacks mCallbacks;
    
    protected ProgressBar mProgress;
    protected View mShareBtn;
    protected View mErrorPage;
    protected WebView mWebView;
    private Handler mHandler = new Handler();
    /**
     * Set by showNetError and cleared only by a click on the error page; onPageFinished reads it,
     * so a failed load keeps the error page visible after the page finishes.
     */
    private boolean mIsConnectError = false;
    /**
     * Query string built once in onCreate and reused by appendUrlParams; it carries no leading ?
     * or &.
     */
    protected String mAppendUrlParams;
    
    /**
     * Routes every navigation through the callbacks and keeps the dialog, the timeout and the
     * error page in step; onCreate also calls it directly for the first load.
     */
    protected WebViewClient mClient = new WebViewClient() {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A callback that returns true has handled the URL itself, so nothing is loaded here;
            // otherwise the URL loads in this same WebView, and returning true stops WebView from
            // handling it again.
            if (mCallbacks != null && mCallbacks.shouldOverrideUrlLoading(view, url)) return true;
            mWebView.loadUrl(url);
            return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The dialog is posted before the timeout is armed because postProgressDialog clears
            // every pending message on mHandler, which would also drop a timeout armed earlier.
            postProgressDialog(0, true);
            
            // 超过1分钟页面加载还未结束视为超时
            mHandler.postDelayed(mTimeOutRunnable, 1000 * 60);
            if (mCallbacks != null) mCallbacks.onPageStarted(view, url, favicon);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            mHandler.removeCallbacks(mTimeOutRunnable);
            // The error page follows the flag, so a load that finished after onReceivedError still
            // shows it, while a successful reload after a click hides it.
            mErrorPage.setVisibility(mIsConnectError ? View.VISIBLE : View.INVISIBLE);
            
            // Hiding is delayed 1000 ms; a new onPageStarted inside that window cancels the hide
            // through removeCallbacksAndMessages.
            postProgressDialog(1000, false);
            if (mCallbacks != null) mCallbacks.onPageFinished(view, url);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Disarms the timeout so showNetError does not run a second time for the same load.
            mHandler.removeCallbacks(mTimeOutRunnable);
            
            showNetError();
        }
        
    };
    
    /**
     * Created lazily by showProgressDialog and reused for every later load.
     */
    private Dialog mProgressDialog;
    
    /**
     * Armed for 60 seconds by onPageStarted; runs unless onPageFinished, onReceivedError or a
     * later postProgressDialog call removes it from mHandler first.
     */
    private Runnable mTimeOutRunnable = new Runnable() {
        
        public void run() {
            dismissProgressDialog();
            // 加载超时，提示网络错误
            showNetError();
        }
    };
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the URL is read so that appendUrlParams below finds the cached string.
        mAppendUrlParams = createUrlParams();
        
        View v = findViewById(R.id.progress);
        // mProgress stays null when the view under this id is not a ProgressBar.
        if (v instanceof ProgressBar) mProgress = (ProgressBar) v;
        // mErrorPage and mWebView are dereferenced right away, so the layout in place after
        // super.onCreate must contain error_page and webview views.
        mErrorPage = findViewById(R.id.error_page);
        mErrorPage.setOnClickListener(this);
        mHandler = new Handler(getMainLooper());
        
        getIntent().getBooleanExtra(EXTRA_SHARE, false);
        // Read before the first load so the hooks also see the start URL.
        mCallbacks = getWebviewCallbacks();
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(mClient);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mCallbacks != null) mCallbacks.onReceivedTitle(view, title);
            }
        });
        
        mWebView.getSettings().setJavaScriptEnabled(true); // required
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // These two setters exist only from API 16, hence the version check and the NewApi
        // suppression on onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Download URLs are passed to IntentUtil.startWeb with this activity rather than handled
        // in the WebView.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                IntentUtil.startWeb(BaseWebViewActivity.this, url);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        url = appendUrlParams(url);

        // Calling the client directly rather than loadUrl lets the callbacks intercept even the
        // start URL; only this URL gets the appended parameters, and links followed later load as
        // they are.
        mClient.shouldOverrideUrlLoading(mWebView, url);
    }
    
    /**
     * Returns url unchanged when it is empty or not under ServerApi.baseUrl() plus /. Otherwise it
     * joins the parameters with ? or &: base/a.php becomes base/a.php?app_name=..., and
     * base/a.php?x=1 becomes base/a.php?x=1&app_name=....
     */
    protected String appendUrlParams(String url) {
        // the account and device parameters go to the app's own server only
        if (!StringUtils.isEmpty(url) && url.startsWith(ServerApi.baseUrl() + "/")) {
            String params = mAppendUrlParams;
            // Falls back to building the string now when the cached one is empty.
            if (StringUtils.isEmpty(params)) { params = createUrlParams(); }
            
            if (url.contains("?")) {
                url += "&" + params;
            } else {
                url += "?" + params;
            }
        }
        return url;
    }

    /**
     * Returns key=value pairs joined by &, each value passed through Uri.encode; the pair order
     * follows HashMap iteration, not the order of the put calls.
     */
    protected String createUrlParams() {
        HashMap<String, String> params = new HashMap<>();
        
        String app_name = PackageUtils.getPackageName(this);
        params.put("app_name", app_name);
        
        int version = PackageUtils.getVersionCode(this);
        params.put("version", version + "");
        
        String channel = PackageUtils.getUmengChannel(this);
        params.put("channel", channel);
        
        String imei = PackageUtils.getIMEI(this);
        params.put("imei", imei);
        
        String imsi = PackageUtils.getIMSI(this);
        params.put("imsi", imsi == null ? "" : imsi);

        params.put("mac", NetUtil.getWifiMacAddress(this) + "");
        params.put("platform", "Android");
        params.put("platform_model", Build.MODEL);
        params.put("system_version", Build.VERSION.RELEASE);
        params.put("device_token", MiPushManager.getIns(this).getRegistrationId());
        
        Location location = LocationHolder.getSingleton(this).getLatestLocation(false);
        ICity city = CityHolder.getInstance(this).getCurrentDefaultCity();
        
        // With no known location both coordinates are sent as 0; with no current city the city id
        // is sent as 1.
        double lat = location != null ? location.getLatitude() : 0;
        double lng = location != null ? location.getLongitude() : 0;
        params.put("latitude", (lat + ""));
        params.put("longitude", (lng + ""));
        params.put("city_id", (city == null ? "1" : city.getId() + ""));

        UserInfo user = OfferWallDataManager.getIns(this).getUserInfo();
        String userId = null;
        String pwd = null;
        if (user != null) {
            userId = user.getUsername();
            pwd = user.getPwd();
        }

        params.put("username", userId);
        params.put("pwd", pwd);

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Appending "" turns a null value, such as username and pwd when no user is cached,
            // into the text null before encoding.
            sb.append(entry.getKey() + "=").append(Uri.encode(entry.getValue() + "") + "&");
        }

        String param = sb.toString();
        // Drops the trailing &; the map always holds entries, so the string is never empty here.
        return param.substring(0, param.length() - 1);
    }
    
    /**
     * Sets the flag so onPageFinished keeps the error page shown, and hides the share button if a
     * subclass assigned one.
     */
    private void showNetError() {
        mIsConnectError = true;
        if (mShareBtn != null) {
            mShareBtn.setVisibility(View.INVISIBLE);
        }
        mErrorPage.setVisibility(View.VISIBLE);
    }
    
    /**
     * Only the latest show or hide request survives: removeCallbacksAndMessages(null) clears every
     * pending runnable on mHandler, mTimeOutRunnable included, before this one is posted after
     * delay ms.
     */
    private void postProgressDialog(long delay, final boolean show) {
        // 延迟显示或隐藏菊花转
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (show) showProgressDialog();
                else dismissProgressDialog();
            }
        }, delay);
    }
    
    private void dismissProgressDialog() {
        // Skips dismissing while the activity is finishing, and any exception from dismiss is
        // swallowed.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
    
    private void showProgressDialog() {
        if (!isFinishing()) {
            if (mProgressDialog == null) {
                mProgressDialog = new LoadingDialog(this);
                // Cancelable, so the user can close the dialog; nothing here ties closing it to
                // the WebView load.
                mProgressDialog.setCancelable(true);
            }
            if (!mProgressDialog.isShowing() && !isFinishing()) {
                try {
                    mProgressDialog.show();
                } catch (Exception e) {
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 网络错误，重新加载
            case R.id.error_page:
            // The flag is cleared before reloading so that onPageFinished of the reload hides the
            // error page when no new error arrives.
            mIsConnectError = false;
            mWebView.reload();
            break;
            
            default:
            super.onClick(v);
            break;
        }
    }
    
    /**
     * Hooks a subclass can supply. shouldOverrideUrlLoading runs before any base handling and
     * stops the base load by returning true; the others run after the base client has done its own
     * work.
     */
    public interface WebviewCallbacks {
        public void onReceivedTitle(WebView view, String title);
        
        public void onPageFinished(WebView view, String url);
        
        public void onPageStarted(WebView view, String url, Bitmap favicon);
        
        public boolean shouldOverrideUrlLoading(WebView view, String url);
    }
    
    /**
     * Default supplies no hooks; it is called once in onCreate.
     */
    protected WebviewCallbacks getWebviewCallbacks() {
        return null;
    }
}
