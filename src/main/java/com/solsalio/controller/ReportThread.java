/*
 * Sends one exchange event to the server as a form POST on its own thread. The event is either a
 * parameter map built by getReportInput or one supplied directly. Every failure is swallowed and
 * logged only in debug mode, so a report never reaches the caller.
 */
package com.solsalio.controller;

import android.content.Context;

import com.solsalio.common.AppLog;
import com.solsalio.common.CommonUtil;
import com.solsalio.common.ExchangeConstants;
import com.solsalio.model.AdInfo;

import cn.briletia.coupon.net.ServerApi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sends one report of the exchange (an impression or a download) to the server, in the background. */
public class ReportThread extends Thread {
	private final Map<String, Object> input;

	public ReportThread(Context context, Map<String, Object> input) {
		this.input = input;
	}

	public ReportThread(Context context, int action, List ads, int channelId, int pageLevel, int pageId) {
		// This form always reports layout type 0.
		this(context, getReportInput(context, action, pageId, pageLevel, channelId, ads, 0));
	}

	/** action 0 = shown, 1 = download; ads = the AdInfos concerned. */
	public static Map<String, Object> getReportInput(Context context, int action, int pageId, int pageLevel, int channelId, List ads, int layoutType) {
		Map<String, Object> m = new HashMap<String, Object>();
		StringBuilder ids = new StringBuilder();
		for (Object o : ads) {
			ids.append(ids.length() == 0 ? "" : ",").append(((AdInfo) o).id);
		}
		m.put("action", action);
		m.put("page", pageId);
		m.put("level", pageLevel);
		m.put("channel", channelId);
		m.put("ads", ids.toString());
		m.put("layout", layoutType);
		m.put("package", context.getPackageName());
		// Depends on currentDateTime's format having exactly one space, between the date and the
		// time.
		String[] dt = CommonUtil.currentDateTime().split(" ");
		m.put("date", dt[0]);
		m.put("time", dt[1]);
		return m;
	}

	@Override
	public void run() {
		try {
			StringBuilder body = new StringBuilder();
			// Builds an application/x-www-form-urlencoded body, encoding each value as UTF-8. The
			// keys go in as they are. HashMap iteration means the field order is not fixed.
			for (Map.Entry<String, Object> e : input.entrySet()) {
				body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(ServerApi.baseUrl() + ExchangeConstants.REPORT_PATH).openConnection();
			// Setting doOutput makes HttpURLConnection send a POST.
			c.setDoOutput(true);
			c.setConnectTimeout(5000);
			// getOutputStream opens the connection, so the 5-second connect timeout must be set
			// before it.
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getResponseCode waits for the server's reply, and the code is only logged.
			AppLog.info(ExchangeConstants.LOG_TAG, "report " + c.getResponseCode());
			c.disconnect();
		} catch (Exception e) {
			AppLog.info(ExchangeConstants.LOG_TAG, "report failed", e);
		}
	}
}
