/*
 * Starts DownloadingService for one download, passing the name, URL and a serialized report log as
 * intent extras. The ad constructor builds the report log from ReportThread.getReportInput, with a
 * page level mapped from the channel id. The URL-only constructor sends an empty name and log, so
 * DownloadTask later skips its completion report.
 */
package com.solsalio.common;

import android.content.Context;
import android.content.Intent;

import com.solsalio.controller.ReportThread;
import com.solsalio.model.AdInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAgent {

	private Context context;

	public DownloadAgent(Context context, AdInfo adInfo, int channelId,
			int pageId) {
		this.context = context;
		Intent service = new Intent(this.context.getApplicationContext(),
				DownloadingService.class);
		service.putExtra("adName", adInfo.adName);
		service.putExtra("adUrl", adInfo.adUrl);
		ArrayList<AdInfo> adInfoList = new ArrayList<AdInfo>();
		adInfoList.add(adInfo);
		// Only entries with a non-null key and value are copied; an entry whose put throws
		// JSONException is logged and left out, and the other entries are still kept.
		JSONObject reportLog = new JSONObject();
		int pageLevel = this.getPageLevel(context, channelId);
		Map<String, Object> reportInput = ReportThread.getReportInput(context, 1, pageId,
				pageLevel, channelId, adInfoList, 0);
		Iterator<Map.Entry<String, Object>> iterator = reportInput.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator
					.next();
			if (null != entry && null != entry.getKey()
					&& null != entry.getValue()) {
				try {
					reportLog.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		String theLog = reportLog.toString();
		service.putExtra("reportLog", theLog);
		AppLog.info(ExchangeConstants.LOG_TAG, String.format(
				"Kick off Service Start'ing: adName = %1$15s\t|\tadUrl = %2$15s\t|\treportLog = %3$15s",
				adInfo.adName, adInfo.adUrl, theLog));
		this.context.startService(service);
	}

	public DownloadAgent(Context context, String url) {
		this.context = context;
		Intent downloadService = new Intent(this.context.getApplicationContext(),
				DownloadingService.class);
		downloadService.putExtra("adName", "");
		downloadService.putExtra("adUrl", url);
		downloadService.putExtra("reportLog", "");
		this.context.startService(downloadService);
	}

	/**
	 * Maps a channel id to a page level, defaulting to 2 for any id not listed; for example
	 * channelId 5 gives 3 and 8 gives 0.
	 */
	public int getPageLevel(Context context, int moreFrom) {
		int pageLevel = 2;
		switch (moreFrom) {
		case 8:
			pageLevel = 0;
			break;
		case 4:
		case 5:
			pageLevel = 3;
			break;
		case 7:
			pageLevel = 5;
			break;
		}
		return pageLevel;
	}
}
