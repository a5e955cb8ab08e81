package cn.briletia.common.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * A tab host whose tabs each run an activity. A subclass gives the layout (with @android:id/tabhost, tabs and
 * tabcontent) and fills {@link #tabCount}, {@link #tabIcons}, {@link #tabTitles} and {@link #tabIntents} in
 * {@link #initTabs()}. A tab view shows its icon in @android:id/icon and its title in @android:id/title.
 * The intent extra {@link #EXTRA_INDEX} selects the tab shown.
 */
@SuppressWarnings("deprecation")
public abstract class TabBaseActivity extends TabActivity {
    public static final String EXTRA_INDEX = "extra_index";

    protected int tabCount;
    protected int[] tabIcons;
    protected CharSequence[] tabTitles;
    protected Intent[] tabIntents;

    protected abstract int getLayoutId();

    protected abstract void initTabs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initTabs();
        TabHost tabHost = getTabHost();
        for (int i = 0; i < tabCount; i++) {
            View tabView = createTabView(i);
            onTabViewCreated(i, tabView);
            tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator(tabView).setContent(tabIntents[i]));
        }
        selectTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectTab(intent);
    }

    private void selectTab(Intent intent) {
        int index = intent == null ? -1 : intent.getIntExtra(EXTRA_INDEX, -1);
        if (index >= 0 && index < tabCount) {
            getTabHost().setCurrentTab(index);
        }
    }

    protected View createTabView(int index) {
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(this);
        icon.setId(android.R.id.icon);
        view.addView(icon);
        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        view.addView(title);
        return view;
    }

    /** Puts the tab's icon and title into the tab view. */
    protected void onTabViewCreated(int index, View tabView) {
        ImageView icon = (ImageView) tabView.findViewById(android.R.id.icon);
        if (icon != null && tabIcons != null) {
            icon.setImageResource(tabIcons[index]);
        }
        TextView title = (TextView) tabView.findViewById(android.R.id.title);
        if (title != null && tabTitles != null) {
            title.setText(tabTitles[index]);
        }
    }
}
