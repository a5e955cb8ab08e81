/*
 * Exercises the city choosers against the coupon server, with city id 1 selected before each test.
 * rows and tapRow read and click list rows through the adapter. Each activity is built separately,
 * so results are handed from one activity to another by hand. The tests cover a hot-city tap from
 * the settings tab, going back, pinyin and name search, the province-to-city step, and that a
 * single choice returns only the tapped city even when earlier ids were passed in.
 */
package cn.briletia.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.briletia.common.location.CityHolder;
import cn.briletia.coupon.R;
import cn.briletia.stubserver.CouponServer;

/** City choice: from the settings tab, by hot city, by pinyin search, and through the province step. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCityTest {
    private Application app;
    private CityHolder holder;

    @Before
    public void setUp() {
        CouponServer.start();
        app = RuntimeEnvironment.getApplication();
        holder = CityHolder.getInstance(app);
        // Starting every test from id 1 lets the back test show that the selection did not change.
        holder.setSelectedCity(holder.getCityFactory().getCity(1));
    }

    /**
     * Each row's view is built through getView with no view to reuse, and its tv_name text is
     * read, so every adapter row is listed.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void tapRow(ListView list, String name) {
        int i = rows(list).indexOf(name);
        assertTrue(name + " in " + rows(list), i >= 0);
        // The clicked row is rebuilt from the adapter and passed with its position as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static ChooseSelectedCity openChooser() {
        return Robolectric.buildActivity(ChooseSelectedCity.class).setup().get();
    }

    @Test
    public void hotCityFromSettingsTabBecomesSelected() {
        MainActivity main = SettingFragmentTest.startSettingsTab();
        main.findViewById(R.id.ll_location).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingFragment.REQUEST_CITY_CODE, request.requestCode);
        // The chooser is built from the settings tab's own request intent, so it sees the same
        // extras.
        ChooseSelectedCity choose = Robolectric.buildActivity(ChooseSelectedCity.class, request.intent).setup().get();

        LinearLayout hot = (LinearLayout) choose.findViewById(R.id.hot_city_container);
        for (int i = 0; i < hot.getChildCount(); i++) {
            TextView name = (TextView) hot.getChildAt(i).findViewById(R.id.tv_name);
            // Hot cities are labelled "name(province)", so the label "上海(上海)" picks Shanghai.
            if (name.getText().toString().equals("上海(上海)")) {
                name.performClick();
            }
        }
        assertTrue(choose.isFinishing());
        ShadowActivity result = shadowOf(choose);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The result extra is a set of ids, here just {2}.
        assertEquals(Collections.singleton(2), result.getResultIntent().getSerializableExtra(ChooseCity.EXTRA_RESULT_CITY));
        // The two activities are built separately, so the chooser's result is handed back to the
        // settings tab by hand.
        shadowOf(main).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
        assertEquals(2, holder.getSelectedCity().getId());
        // The settings tab then shows the bare city name, without the province.
        assertEquals("上海", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
    }

    @Test
    public void backKeepsTheCityAndAnswersUnderTheResultKey() {
        ChooseSelectedCity choose = openChooser();
        choose.onBackPressed();
        assertTrue(choose.isFinishing());
        // Going back still answers RESULT_OK and includes the result key, while the selection
        // stays at id 1.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertTrue(shadowOf(choose).getResultIntent().hasExtra(ChooseCity.EXTRA_RESULT_CITY));
        assertEquals(1, holder.getSelectedCity().getId());
    }

    @Test
    public void searchesByPinyinInitialsAndName() {
        ChooseSelectedCity choose = openChooser();
        EditText search = (EditText) choose.findViewById(R.id.et_search);
        ListView list = (ListView) choose.findViewById(R.id.listview);
        TextView label = (TextView) choose.findViewById(R.id.tv_label);

        search.setText("shang");
        // "shang" matches a full pinyin spelling, and the uppercase initials "GZ" match 广州.
        assertEquals(List.of("上海(上海)"), rows(list));
        search.setText("GZ");
        assertEquals(List.of("广州(广东)"), rows(list));
        search.setText("南");
        // "南" matches by Chinese name and returns three cities in this order, with the label
        // switching to "搜索结果".
        assertEquals(List.of("南京(江苏)", "南宁(广西)", "南昌(江西)"), rows(list));
        assertEquals("搜索结果", label.getText().toString());
        search.setText("xyz");
        // A query with no match changes the label to "没有该城市".
        assertEquals("没有该城市", label.getText().toString());

        search.setText("hangz");
        tapRow(list, "杭州(浙江)");
        assertTrue(choose.isFinishing());
        // Tapping a search result selects it at once (杭州 is id 7) and closes the chooser.
        assertEquals(7, holder.getSelectedCity().getId());
    }

    @Test
    public void provinceStepReturnsItsCity() {
        ChooseSelectedCity choose = openChooser();
        ListView provinces = (ListView) choose.findViewById(R.id.listview);
        tapRow(provinces, "广东");
        ShadowActivity.IntentForResult request = shadowOf(choose).getNextStartedActivityForResult();
        // Tapping a province opens the city step for a result instead of selecting anything.
        assertEquals(ChooseCity.REQUEST_CHOOSE_BOROUGH, request.requestCode);

        ChooseBoroughActivity borough = Robolectric.buildActivity(ChooseBoroughActivity.class, request.intent).setup().get();
        ListView cities = (ListView) borough.findViewById(R.id.listview);
        assertEquals(List.of("广州", "深圳", "珠海", "佛山", "东莞"), rows(cities));
        ((EditText) borough.findViewById(R.id.et_search)).setText("zh");
        // "zh" leaves only 珠海, so the "zh" inside 广州's or 深圳's pinyin does not match.
        assertEquals(List.of("珠海"), rows(cities));
        tapRow(cities, "珠海");
        assertTrue(borough.isFinishing());
        Intent data = shadowOf(borough).getResultIntent();
        // The city step answers with the chosen ids under EXTRA_CITYIDS, here {101}.
        assertEquals(new HashSet<Integer>(List.of(101)), data.getSerializableExtra(ChooseCity.EXTRA_CITYIDS));

        shadowOf(choose).receiveResult(request.intent, Activity.RESULT_OK, data);
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // Once the chooser receives the city step's result, it finishes itself, answers RESULT_OK
        // and selects 101.
        assertEquals(101, holder.getSelectedCity().getId());

        // without a province the step closes at once
        assertTrue(Robolectric.buildActivity(ChooseBoroughActivity.class).setup().get().isFinishing());
    }

    @Test
    public void singleChoiceWithEarlierIdsReturnsOnlyTheTappedCity() {
        // The earlier id 2 is passed in to show that a single choice does not merge it into the
        // answer.
        Intent earlier = new Intent(app, ChooseSelectedCity.class).putExtra(ChooseCity.EXTRA_CITYIDS, new HashSet<Integer>(List.of(2)));
        ChooseSelectedCity choose = Robolectric.buildActivity(ChooseSelectedCity.class, earlier).setup().get();
        tapRow((ListView) choose.findViewById(R.id.listview), "广东");
        ShadowActivity.IntentForResult request = shadowOf(choose).getNextStartedActivityForResult();
        ChooseBoroughActivity borough = Robolectric.buildActivity(ChooseBoroughActivity.class, request.intent).setup().get();
        tapRow((ListView) borough.findViewById(R.id.listview), "珠海");
        Intent data = shadowOf(borough).getResultIntent();
        assertEquals(Collections.singleton(101), data.getSerializableExtra(ChooseCity.EXTRA_CITYIDS));
        shadowOf(choose).receiveResult(request.intent, Activity.RESULT_OK, data);
        // The answer holds only 101, not {2, 101}.
        assertEquals(Collections.singleton(101), shadowOf(choose).getResultIntent().getSerializableExtra(ChooseCity.EXTRA_RESULT_CITY));

        ChooseSelectedCity search = Robolectric.buildActivity(ChooseSelectedCity.class, earlier).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("hangz");
        tapRow((ListView) search.findViewById(R.id.listview), "杭州(浙江)");
        // The search path also answers only the tapped city, id 7.
        assertEquals(Collections.singleton(7), shadowOf(search).getResultIntent().getSerializableExtra(ChooseCity.EXTRA_RESULT_CITY));
    }
}
