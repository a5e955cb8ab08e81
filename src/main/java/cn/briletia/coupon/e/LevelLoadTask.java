/*
 * Loads a level-table URL and parses it as a LevelList, without a loading dialog unless
 * setShowLoading turns one on.
 */
package cn.briletia.coupon.e;

import android.content.Context;

import cn.briletia.coupon.model.LevelList;

public class LevelLoadTask extends BaseLoadTask {

	public LevelLoadTask(Context context, String url) {
		super(context, url, LevelList.class);
		setShowLoading(false);
	}

	/** the loading dialog while the table is fetched */
	public void setShowLoading(boolean show) {
		setShowProgessDialog(show);
	}
}
