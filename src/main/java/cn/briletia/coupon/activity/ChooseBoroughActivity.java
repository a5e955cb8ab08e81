/*
 * Lists the cities of one province named in the launch intent, lets the user filter them by typed
 * text, and returns the chosen city ids as the activity result. onCreate runs initElement, which
 * reads the province name and wires the views, before initContent, which wraps each city in a
 * CitySpell and seeds mSelectedCitiesIds from the intent. The adapter, the search filter and the
 * click handler all share mCities and mSelectedCitiesIds. In multi-select mode taps toggle ids,
 * and back returns the set. In single mode one tap returns at once.
 */
package cn.briletia.coupon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.location.City;
import cn.briletia.common.location.CityFactory;
import cn.briletia.common.location.ICity;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.GlobalValue;
import cn.briletia.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 省,市,区选择器activity
 */
public class ChooseBoroughActivity extends BaseFrameActivity implements AdapterView.OnItemClickListener {

    /**
     * Full province list, filled once in initContent and never reassigned; each search builds a
     * new filtered list from it.
     */
    private List<ChooseCity.CitySpell> mCities = new ArrayList<ChooseCity.CitySpell>();

    /** 是否可以选择多个市. */
    private boolean mChooseMultipleCity;

    /** 正在选定的市的ids. */
    protected HashSet<Integer> mSelectedCitiesIds = new HashSet<Integer>();

    /** 上下文. */
    private Context mContext;

    /** 搜索框. */
    private EditText mEtSearch;
    /** 查询结果列表. */
    private ListView mListview;
    /** 标签提示. */
    private TextView mTvLabel;

    /** 是否可以选择多个市. */
    public static final String EXTRA_CHOOSE_MULTIPLE_CITY = "extra_choose_multiple_city";

    /** 正在选定的市Ids. */
    public static final String EXTRA_SELECTED_CITY_IDS = "extra_selected_city_ids";

    /** 要显示的省名字. */
    public static final String EXTRA_PROVINCE_NAME = "extra_province_name";

    /** 要显示的省名字. */
    private String mProvinceName;
    private BoroughAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initContent, which depends on mProvinceName and mListview being set
        // here.
        initElement();

        // 获取启动参数
        mChooseMultipleCity = getIntent().getBooleanExtra(EXTRA_CHOOSE_MULTIPLE_CITY, false);

        mContext = this;
        setTitle("选择城市");
        initContent();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_choose_borough;
    }

    private void initContent() {

        Map<String, List<City>> map = CityFactory.getIns(mContext).getCityFilterbyProvince();
        // With no province name there is nothing to list, so the activity closes before any
        // adapter is created.
        if (mProvinceName == null) {
            finish();
            return;
        }
        List<City> cities = map.get(mProvinceName);
        for (City city : cities) {
            mCities.add(new ChooseCity.CitySpell(city));
        }

        // 获取选中的市
        Serializable selectedIds = getIntent().getSerializableExtra(EXTRA_SELECTED_CITY_IDS);
        // A missing extra is null and fails instanceof, leaving the set empty; the cast to
        // HashSet<Integer> is unchecked.
        if (selectedIds instanceof HashSet<?>) {
            mSelectedCitiesIds.addAll((HashSet<Integer>) selectedIds);
        }
        // 加载数据列表
        mAdapter = new BoroughAdapter(this);
        // The adapter holds mCities itself, so clearing the search can hand the same list back
        // without rebuilding it.
        mAdapter.setCities(mCities);
        mListview.setAdapter(mAdapter);

    }

    protected void initElement() {
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mTvLabel = (TextView) findViewById(R.id.tv_label);
        mProvinceName = getIntent().getStringExtra(EXTRA_PROVINCE_NAME);
        mTvLabel.setText(mProvinceName);
        mListview = (ListView) findViewById(R.id.listview);
        mListview.setOnItemClickListener(this);
        mEtSearch.addTextChangedListener(mTextWatcher);
        // Returning true for Enter consumes both its down and up events, so the field never acts
        // on Enter.
        mEtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = s.toString();
            String filterStr = StringUtils.removeNoneChiAndEng(input);
            // setText fires this watcher again; the nested call gets the already-filtered text,
            // finds it unchanged and stops, so there is only one level of recursion.
            if (!input.equals(filterStr)) {
                mEtSearch.setText(filterStr);
            }
            // Keeps the cursor at the end, since replacing the text would otherwise reset it.
            mEtSearch.setSelection(mEtSearch.length());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs for the nested setText pass too, so the list is refreshed for the final text.
            onSearchTextChanged(s.toString());
        }
    };

    private void onSearchTextChanged(String text) {
        // Empty text restores the province label and the unfiltered list; either branch scrolls
        // back to the first row.
        if (text.length() == 0) {
            mTvLabel.setText(mProvinceName);
            mAdapter.setCities(mCities);
            mAdapter.notifyDataSetChanged();
            mListview.setSelection(0);
            mListview.invalidate();
        } else {
            mTvLabel.setText("搜索结果");
            setCityAreasByFilter(text);
            mListview.setSelection(0);
            mListview.invalidate();
        }
    }

    private void setCityAreasByFilter(String filter) {
        if (filter == null) {
            return;
        }
        // Only the filter is lowercased; spell strings and names are compared as returned.
        String lowerFilter = filter.toLowerCase(Locale.getDefault());
        List<ChooseCity.CitySpell> filterCities = new ArrayList<ChooseCity.CitySpell>();
        Iterator<ChooseCity.CitySpell> iterator = mCities.iterator();
        while (iterator.hasNext()) {
            ChooseCity.CitySpell city = iterator.next();
            String fullSpell = city.getSpell().getFullSpell();
            String firstSpell = city.getSpell().getFirstSpell();
            String name = city.getCity();
            // A city matches when any of the three strings starts with the filter; for example,
            // "bj" matches a city whose first-letter spell begins with "bj".
            if (fullSpell.startsWith(lowerFilter) || firstSpell.startsWith(lowerFilter) || name.startsWith(lowerFilter)) {
                filterCities.add(city);
            }
        }
        // String.compareTo orders names by UTF-16 code units, so the order of search results can
        // differ from the order of the unfiltered list.
        Collections.sort(filterCities, new Comparator<ICity>() {
            @Override
            public int compare(ICity object1, ICity object2) {
                return object1.getCity().compareTo(object2.getCity());
            }
        });

        // From here getItem indexes the filtered list, so click positions map to the rows shown.
        mAdapter.setCities(filterCities);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox cb = (CheckBox) view.findViewById(R.id.cb_city);
        int cityId = ((ChooseCity.CitySpell) mAdapter.getItem(position)).getId();
        if (mChooseMultipleCity) {
            // The checkbox and the id set are changed together; getView recomputes the checked
            // state from the set whenever a row is bound.
            if (!cb.isChecked()) {
                cb.setChecked(true);
                mSelectedCitiesIds.add(cityId);
            } else {
                cb.setChecked(false);
                mSelectedCitiesIds.remove(cityId);
            }
        } else {
            // 已经选中了一个地址，不需要确定按钮选定结果，直接返回即可
            // The tapped city replaces the ids passed in, so only it is returned.
            mSelectedCitiesIds.clear();
            mSelectedCitiesIds.add(cityId);
            backToChooseCityActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the search makes the watcher restore the full list; only a second back press
        // leaves.
        if (mEtSearch.getText().length() != 0) {
            mEtSearch.setText("");
        } else {
            backToChooseCityActivity();
        }
    }

    private void backToChooseCityActivity() {
        Intent data = new Intent();
        // The reply uses the key "extra_cityids", not EXTRA_SELECTED_CITY_IDS, and holds the whole
        // set, including ids passed in that were never shown or touched.
        data.putExtra("extra_cityids", mSelectedCitiesIds);
        setResult(RESULT_OK, data);
        finish();
    }
    @Override
    protected void onDestroy() {
        //隐藏输入法软键盘
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token to close the soft keyboard before the activity's
        // views go away.
        imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(),0);

        super.onDestroy();
    }

    /**
     * setCities must be called before the list queries the adapter, because getCount dereferences
     * cities without a null check.
     */
    public class BoroughAdapter extends BaseAdapter {
        private List<ChooseCity.CitySpell> cities;
        private Activity context;

        public BoroughAdapter(Activity context){
            this.context = context;
        }

        public void setCities(List<ChooseCity.CitySpell> cities){
            this.cities = cities;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside the current list give null instead of throwing.
            return position < cities.size() && position >= 0 ? cities.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the item's hashCode, or 0 when the position is out of range.
            return position < cities.size() && position >= 0 ? getItem(position).hashCode() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New rows are inflated with no parent; otherwise recycled rows are rebound below.
                convertView = context.getLayoutInflater().inflate(R.layout.list_item_city, null);
            }
            City city = cities.get(position);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            // Only multi-select mode makes the checkbox visible and sets its state; single mode
            // leaves both as the layout defines them.
            if (mChooseMultipleCity) {
                CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_city);
                cb.setVisibility(View.VISIBLE);
                int id = cities.get(position).getId();
                if (mSelectedCitiesIds.contains(id)) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
            }
            tvName.setText(city.getCity());
            TextView tvTips = (TextView) convertView.findViewById(R.id.tv_tips);
            // 多选时展示城市是否受支持
            if (mChooseMultipleCity) {
                // The tip is shown only when the row has a tips view and GlobalValue knows the
                // city as unsupported; a reused row's earlier tip is hidden first.
                if (tvTips != null) tvTips.setVisibility(View.GONE);
                if (tvTips != null && GlobalValue.ins().getCity(city.getId()) != null) {
                    // Support status comes from GlobalValue, looked up by the city's id.
                    boolean isSupport = GlobalValue.ins().getCity(city.getId()).isIs_support();
                    if (!isSupport) {
                        tvTips.setVisibility(View.VISIBLE);
                        tvTips.setText("暂不支持");
                    } else {
                        tvTips.setVisibility(View.GONE);
                    }
                }
            }

            return convertView;
        }
    }
}
