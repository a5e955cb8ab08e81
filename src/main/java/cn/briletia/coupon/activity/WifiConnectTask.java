/*
 * Drives the portal Wi-Fi flow of McWifiActivity and MCWifiSuccess through paired tasks and
 * callbacks. Each task sends one request and returns its integer result, and its callback turns
 * that result into a setState value or a further call. WifiPreCheckCallback moves on through
 * checkWifiStatus, WifiStatusCallback ends in state 7, and WifiRetryRunnable resets to state 0.
 * WifiUserTask writes its text straight into the success screen. Parsed data is kept in task
 * fields that the callbacks read after load finishes.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

import cn.briletia.common.location.LocationManager2;
import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.task.CouponTask;
import cn.briletia.coupon.util.WifiUtil;

/** The portal's offer in the selected city (old/wifi_connect): the shop's network and how many got online. */
class WifiConnectTask extends CouponTask {
	/**
	 * Stays 0 unless the response result is 1.
	 */
	int connected;

	WifiConnectTask(Context context, McWifiActivity activity) {
		super(context);
	}

	@Override
	protected Object load() throws Exception {
		JSONObject o = request("wifi_connect", "");
		if (o.getIntValue("result") == 1) {
			connected = o.getJSONObject("data").getIntValue("connected");
		}
		// The raw result is returned even on failure, so WifiConnectCallback can single out code
		// 6.
		return o.getIntValue("result");
	}
}

/** Shows the count; a city the portal doesn't serve is remembered and shown (state 6). */
class WifiConnectCallback implements TaskCallback {
	private final McWifiActivity activity;
	private final WifiConnectTask task;

	WifiConnectCallback(McWifiActivity activity, WifiConnectTask task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void onSuccess(ApiTask t, Object result) {
		activity.showConnectedCount(task.connected);
	}

	@Override
	public void onFail(ApiTask t, Object result) {
		// Only code 6 is handled: the selected city's id is marked unsupported before the state
		// changes. Other failure codes change nothing.
		if (Integer.valueOf(6).equals(result)) {
			WifiUtil.setCityUnsupported(activity, LocationManager2.getInstance(activity).getSelectedCity().getId());
			activity.setState(6);
		}
	}
}

/** Joining: the portal checks that the device is on the shop's network (old/wifi_precheck), with progress. */
class WifiPreCheckTask extends CouponTask {
	private final McWifiActivity activity;

	WifiPreCheckTask(Context context, McWifiActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected Object load() throws Exception {
		// Progress is reported at 30 before the request and at 100 after it; onProgressUpdate
		// passes each value to the activity.
		publishProgress(30);
		// The device's current SSID is sent URL-encoded, and the answer is reduced to its result
		// code.
		Object result = request("wifi_precheck", "ssid=" + encode(WifiUtil.getSsid(context))).getIntValue("result");
		publishProgress(100);
		return result;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Each progress value must be an Integer, as load publishes.
		activity.showProgress((Integer) values[0]);
	}
}

/** On the shop's network: log in (state 2); not on it or no portal: fail (3); other answers: server error (4). */
class WifiPreCheckCallback implements TaskCallback {
	private final McWifiActivity activity;

	WifiPreCheckCallback(McWifiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ApiTask t, Object result) {
		activity.checkWifiStatus();
	}

	@Override
	public void onFail(ApiTask t, Object result) {
		// Results 3 and -1 both give state 3; any other failure code, such as 5, gives 4.
		activity.setState(Integer.valueOf(3).equals(result) || Integer.valueOf(-1).equals(result) ? 3 : 4);
	}
}

/** The portal login (old/wifi_status): the device's Wi-Fi user. */
class WifiStatusTask extends CouponTask {
	private String wifiUser;

	WifiStatusTask(Context context, McWifiActivity activity) {
		super(context);
	}

	String getWifiUser() {
		return wifiUser;
	}

	@Override
	protected Object load() throws Exception {
		// The value sent under the imei parameter is Settings.Secure.ANDROID_ID.
		String imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		JSONObject o = request("wifi_status", "imei=" + encode(imei));
		if (o.getIntValue("result") == 1) {
			// wifiUser stays null unless the result is 1.
			wifiUser = o.getJSONObject("data").getString("wifiUser");
		}
		return o.getIntValue("result");
	}
}

/** Logged in: success (7); portal unreachable: fail (3); refused: server error (4). */
class WifiStatusCallback implements TaskCallback {
	private final McWifiActivity activity;

	WifiStatusCallback(McWifiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(ApiTask t, Object result) {
		activity.setState(7);
	}

	@Override
	public void onFail(ApiTask t, Object result) {
		// -1 maps to state 3, and any other failure code maps to 4.
		activity.setState(Integer.valueOf(-1).equals(result) ? 3 : 4);
	}
}

/** After the success screen opened, McWifiActivity goes back to its start. */
class WifiRetryRunnable implements Runnable {
	private final McWifiActivity activity;

	WifiRetryRunnable(McWifiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.setState(0);
	}
}

/** MCWifiSuccess's keep-alive of the Wi-Fi user (old/wifi_user): the minutes left. */
class WifiUserTask extends CouponTask {
	private final MCWifiSuccess activity;
	private final String wifiUser;
	private String text;

	WifiUserTask(Context context, MCWifiSuccess activity, String wifiUser) {
		super(context);
		this.activity = activity;
		this.wifiUser = wifiUser;
	}

	@Override
	protected Object load() throws Exception {
		JSONObject o = request("wifi_user", "wifi_user=" + encode(wifiUser));
		// On result 1 the text reads, for example, "上网账号 u1，剩余 45 分钟" for user u1 with 45 minutes
		// left; otherwise it is the server's msg field.
		text = o.getIntValue("result") == 1 ? "上网账号 " + wifiUser + "，剩余 " + o.getJSONObject("data").getIntValue("minutesLeft") + " 分钟" : o.getString("msg");
		return o.getIntValue("result");
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Set after the base class's handling, so the line is updated on success and failure
		// alike.
		activity.resultText.setText(text);
	}
}
