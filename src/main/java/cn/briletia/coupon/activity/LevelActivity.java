/*
 * Lists levels of one of two kinds, chosen by the boolean intent extra extra_is_user_page: true
 * selects member levels with type 0, while false or missing selects disciple levels with type 1,
 * and the title and tips text follow the same choice. loadLevels first shows the list LevelHelper
 * returns for that type, then runs a LevelLoadTask for the same type whose callback also receives
 * the type.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.b.LevelHelper;
import cn.briletia.coupon.d.ApiUrls;
import cn.briletia.coupon.e.LevelLoadTask;
import cn.briletia.coupon.model.LevelList;

public class LevelActivity extends BaseActivity {
    Context context;
    boolean isUserPage;
    private ListView listView;
    private LevelAdapter levelAdapter;
    LevelHelper levelHelper;
    LevelList levelList;
    private TextView tipsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews, which picks the title and tips from it.
        isUserPage = getIntent().getBooleanExtra("extra_is_user_page", false);
        initViews();
        loadLevels();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_level;
    }

    protected void initViews() {
        context = this;
        levelHelper = new LevelHelper(this);
        listView = (ListView) findViewById(R.id.lv_container);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        levelAdapter = new LevelAdapter(this);
        listView.setAdapter(levelAdapter);

        if (isUserPage) {
            setTitle("会员等级");
            tipsText.setText(Html.fromHtml("会员等级是按照<font color='#e44438'>2014年12月25日0点</font>起的任务收入来计算的。系统赠送的徒弟将在一周内赠送到您的账户中。此会员等级仅适用于2015年。"));
        } else {
            setTitle("收徒等级");
            tipsText.setText("注意：系统赠送的徒弟不参与此升级规则。此会员规则仅适用于2015年。");
        }
    }

    private void loadLevels() {
        // One type value drives the URL, the local lookup and the callback, so all three refer to
        // the same kind of level.
        int type = isUserPage ? 0 : 1;
        LevelLoadTask loadTask = new LevelLoadTask(this, ApiUrls.levelList(type));
        levelList = levelHelper.getLevelList(type);
        refreshList();
        // only show loading when there is nothing cached to display
        loadTask.setShowLoading(levelList == null || levelList.isEmpty());
        loadTask.setCallback(new LevelLoadCallback(this, loadTask, type));
        loadTask.execute();
    }

    /**
     * A null list leaves the adapter unchanged, while an empty one is still passed on.
     */
    final void refreshList() {
        if (levelList != null) {
            levelAdapter.setData(levelList);
        }
    }
}
