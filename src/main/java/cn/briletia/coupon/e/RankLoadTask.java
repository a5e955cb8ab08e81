/*
 * Loads a disciple-rank URL and parses the answer as DiscipleRank.
 */
package cn.briletia.coupon.e;

import android.content.Context;

import cn.briletia.coupon.model.DiscipleRank;

public class RankLoadTask extends BaseLoadTask {

	public RankLoadTask(Context context, String url) {
		super(context, url, DiscipleRank.class);
	}
}
