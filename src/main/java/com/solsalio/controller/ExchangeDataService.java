/*
 * Fetches one page of the exchange's app list on a new thread and turns the JSON reply into AdInfo
 * objects. The listener is always called exactly once, on the main thread, with a status and a
 * list. page_index chooses the page and is read when a request starts.
 */
package com.solsalio.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solsalio.model.AdInfo;

import cn.briletia.coupon.net.ServerApi;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Loads the exchange's apps (a page of old/apps) off the main thread; answers on the main thread. */
public class ExchangeDataService {
	public boolean pagination;
	public int page_index = 1;

	public void requestDataAsyn(Context context, final ExchangeDataRequestListener listener) {
		// The page number is copied into the URL now, so changing page_index later does not affect
		// a request already running.
		final String url = ServerApi.baseUrl() + "/coupon3.7/old/apps?page=" + page_index;
		new Thread() {
			@Override
			public void run() {
				List<AdInfo> ads = new ArrayList<AdInfo>();
				int status = ExchangeDataRequestListener.STATUS_FAIL;
				try {
					InputStream in = new URL(url).openStream();
					JSONObject reply = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
					in.close();
					// A reply whose result is not 1 gives an empty list, yet the status below is
					// still STATUS_SUCCESS.
					JSONArray apps = reply.getIntValue("result") == 1 ? reply.getJSONObject("data").getJSONArray("apps") : new JSONArray();
					for (int i = 0; i < apps.size(); i++) {
						JSONObject app = apps.getJSONObject(i);
						AdInfo ad = new AdInfo();
						ad.id = app.getString("id");
						// position is the index within this page, so it starts at 0 again on every
						// page.
						ad.position = i;
						ad.adName = app.getString("name");
						ad.adUrl = app.getString("url");
						ad.icon = app.getString("icon");
						ad.description = app.getString("description");
						ad.packageName = app.getString("packageName");
						ads.add(ad);
					}
					status = ExchangeDataRequestListener.STATUS_SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int s = status;
				// Posting to the main looper lets the listener touch views directly.
				new Handler(Looper.getMainLooper()).post(() -> listener.dataReceived(s, ads));
			}
		}.start();
	}
}
