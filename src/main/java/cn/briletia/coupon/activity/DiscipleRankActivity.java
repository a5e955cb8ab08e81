/*
 * Shows a ranking screen: titles from the rank's last entries scroll in a marquee, and its top
 * entries fill a list. onCreate sets up the views first, then loadRank binds any cached rank
 * through bindRank and starts a RankLoadTask whose callback is given this activity and the task.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.coupon.R;
import cn.briletia.coupon.d.ApiUrls;
import cn.briletia.coupon.d.CacheUtil;
import cn.briletia.coupon.e.RankLoadTask;
import cn.briletia.coupon.model.DiscipleRank;
import cn.briletia.coupon.widget.AlwaysMarqueeTextView;

public class DiscipleRankActivity extends BaseActivity {
    private ListView listView;
    private AlwaysMarqueeTextView marqueeText;
    private DiscipleRankAdapter rankAdapter;
    /**
     * Rank currently on screen; null when the cache holds nothing for the rank URL, in which case
     * bindRank leaves both views untouched.
     */
    DiscipleRank rank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadRank();
        setTitle(R.drawable.img_rank_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_disciple_rank;
    }

    protected void initViews() {
        listView = (ListView) findViewById(R.id.lv_container);
        marqueeText = (AlwaysMarqueeTextView) findViewById(R.id.tv_scroll);
        // The adapter is attached once here; later bindRank calls only replace its data.
        rankAdapter = new DiscipleRankAdapter(this);
        listView.setAdapter(rankAdapter);
    }

    private void loadRank() {
        RankLoadTask rankTask = new RankLoadTask(this, ApiUrls.discipleRank());
        // show the cached rank first, then refresh it from the server
        rank = (DiscipleRank) CacheUtil.get(ApiUrls.discipleRank());
        bindRank();
        rankTask.setCallback(new RankLoadCallback(this, rankTask));
        rankTask.execute();
    }

    /**
     * Null or blank titles are skipped, and a run of spaces follows each kept title, so titles A
     * and B become A, spaces, B, spaces, which keeps a gap before the marquee wraps. A null rank,
     * or a null or empty array, leaves that view with its previous content.
     */
    protected void bindRank() {
        if (rank != null) {
            if (rank.last != null && rank.last.length > 0) {
                StringBuffer sb = new StringBuffer();
                for (DiscipleRank.NewModel last : rank.last) {
                    if (last != null && !StringUtils.isEmpty(last.title)) {
                        sb.append(last.title).append("          ");
                    }
                }
                marqueeText.setText(sb.toString());
            }
            if (rank.top != null && rank.top.length > 0) {
                rankAdapter.setData(rank.top);
            }
        }
    }
}
