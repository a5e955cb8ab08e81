/*
 * Subclasses implement load, which calls request and returns the server's code. doInBackground
 * turns any exception into -1, so a failure never reaches the caller as an exception. load fills
 * items, and getItems returns it afterwards.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.location.ICity;
import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationManager2;
import cn.briletia.common.location.LocationService;
import cn.briletia.common.task.ApiTask;
import cn.briletia.coupon.net.ServerApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * A request of the older screens: GET ServerApi.baseUrl() + "/coupon3.7/old/" + path with the
 * selected city and the current fix; the answer is {"result":code,"data":...}. The task's result is
 * the server's code (1 = success), or -1 when the server can't be reached.
 */
public abstract class CouponTask extends ApiTask {
	protected final Context context;
	protected List items;

	public CouponTask(Context context) {
		super(context);
		this.context = context;
	}

	/** What the request loaded, or null when it loads no list. */
	public List getItems() {
		return items;
	}

	/** Runs the request in the background and returns the result code. */
	protected abstract Object load() throws Exception;

	@Override
	protected Object doInBackground(Void... params) {
		try {
			// Any exception from load, whether from the network or from parsing, gives -1 instead,
			// and the exception itself is dropped.
			return load();
		} catch (Exception e) {
			return -1;
		}
	}

	/** Runs the request on the calling thread (the offline download is already in the background). */
	public Object runBackground() {
		return doInBackground();
	}

	public static String baseUrl() {
		return ServerApi.baseUrl() + "/coupon3.7/old/";
	}

	/** Sends the request; query is "name=value&..." with encoded values (may be empty). */
	protected JSONObject request(String path, String query) throws Exception {
		// query is appended as given, so its values must already be encoded, for example with
		// encode. Example: path coupons and query brand_id=5&param=x give
		// .../coupon3.7/old/coupons?brand_id=5&param=x, followed by &city_id and &lat/&lng when
		// they are known.
		StringBuilder url = new StringBuilder(baseUrl()).append(path).append('?').append(query);
		ICity city = LocationManager2.getInstance(context).getSelectedCity();
		if (city != null) {
			url.append("&city_id=").append(city.getId());
		}
		Location location = LocationService.getInstance(context).getLocation();
		if (location != null) {
			url.append("&lat=").append(location.getLatitude()).append("&lng=").append(location.getLongitude());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		// Both limits are 15 seconds, so a stalled server ends in an exception and therefore in
		// -1.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			// Codes of 400 and above read the error stream, so the body of a server error is still
			// parsed as JSON.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns no bytes; a missing stream leaves the body with nothing in
			// it.
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return JSON.parseObject(out.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}

	protected static String encode(String value) {
		try {
			// A null value is encoded as an empty value instead of throwing.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
