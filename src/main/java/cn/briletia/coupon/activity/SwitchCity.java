/*
 * Lets the user choose the current city from the full list held by LocationManager2. Each city is
 * wrapped as a CitySpell so it can be matched by pinyin. The list first shows a capped slice of
 * cities, and the search box narrows it by prefix. Picking a city stores it, clears the coupon
 * cache if the city changed, empties the cached list, starts CityListTask and closes the screen
 * with RESULT_OK. A location listener is attached only between onResume and onPause, and each
 * resume refreshes the located-city and current-city labels.
 */
package cn.briletia.coupon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.common.location.City;
import cn.briletia.common.location.ICity;
import cn.briletia.common.location.LocationListener;
import cn.briletia.common.location.LocationManager2;
import cn.briletia.common.location.LocationService;
import cn.briletia.common.serverlog.Loggable;
import cn.briletia.common.util.Pinyin;
import cn.briletia.common.util.PinyinUtils;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.AppDataManager;
import cn.briletia.coupon.util.CityListTask;
import cn.briletia.coupon.util.CouponManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwitchCity extends BaseActivity {
	RelativeLayout cityPanel;

	/** 顶部搜索 */
	private EditText searchEdit;
	RelativeLayout searchPanel;
	TextView emptyText;
	private TextView locatedCityText;
	private TextView currentCityText;
	ListView cityListView;

	BaseAdapter cityAdapter;

	/**
	 * allSpells holds every city as a CitySpell in city-list order. filteredSpells is the same
	 * list object handed to CityListAdapter, so it is changed in place and then announced with
	 * notifyDataSetChanged rather than replaced.
	 */
	private List allSpells;
	List filteredSpells;
	LocationManager2 cityManager;

	private LocationListener locationListener = new CityLocationListener(this);

	/**
	 * Refills filteredSpells with the first min(resultCount, allSpells.size()) cities: asking for
	 * 30 out of 12 cities copies 12, and out of 300 copies 30. The caller must notify the adapter
	 * afterwards.
	 */
	private void limitResults(int resultCount) {
		filteredSpells.clear();

		int max = allSpells.size();
		int limit = Math.min(resultCount, max);
		for (int index = 0; index < limit; index++) {
			filteredSpells.add(allSpells.get(index));
		}
	}

	/**
	 * The coupon cache is cleared only when a different city was already current. A first choice
	 * (old city null) or picking the same city again keeps the cache.
	 */
	private void selectCity(ICity city) {
		ICity oldCity = cityManager.getCurrentCity();
		cityManager.setCurrentCity(city);
		if (oldCity != null && !oldCity.equals(city)) {
			CouponManager.getInstance().clearCache();
		}

		syncCityData();

		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * A null keyword leaves the list untouched. Otherwise a city is kept when its full pinyin, its
	 * pinyin initials or its name starts with the lowercased keyword, so an empty keyword keeps
	 * every city; the matches are then sorted by CitySpellComparator.
	 */
	private void filterCities(String keyword) {
		if (keyword != null) {
			keyword = keyword.toLowerCase();
			filteredSpells.clear();
			for (Object o : allSpells) {
				CitySpell spell = (CitySpell) o;
				String pinyin = spell.getPinyinInfo().getFull();
				String pinyinShort = spell.getPinyinInfo().getInitials();
				String cityName = spell.getName();
				if (pinyin.startsWith(keyword) || pinyinShort.startsWith(keyword)
						|| cityName.startsWith(keyword)) {
					filteredSpells.add(spell);
				}
			}
			Collections.sort(filteredSpells, new CitySpellComparator(this));
		}
	}

	/**
	 * 初始化城市列表信息
	 */
	private void initCityList() {
		filteredSpells = new ArrayList();
		allSpells = new ArrayList();
		City city;
		for (Object obj : cityManager.getCityList().getCities()) {
			city = (City) obj;
			allSpells.add(new CitySpell(this, city));
		}
		// Only the first 30 cities are shown at start, the same cap the search watcher restores
		// when the box is emptied.
		limitResults(30);
		cityAdapter = new CityListAdapter(this, this, filteredSpells);
		cityAdapter.registerDataSetObserver(new CityListObserver(this));
		cityListView.setAdapter(cityAdapter);
		cityAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows a locating placeholder until a located city exists, and hides the current-city panel
	 * when no city has been chosen yet.
	 */
	final void updateCityViews() {
		ICity locatedCity = cityManager.getLocatedCity();
		if (locatedCity != null)
			locatedCityText.setText(locatedCity.getName());
		else
			locatedCityText.setText("正在定位...");
		ICity currentCity = cityManager.getCurrentCity();
		if (currentCity == null)
			cityPanel.setVisibility(View.GONE);
		if (currentCity != null)
			currentCityText.setText(currentCity.getName());
	}


	/**
	 * The cached list in AppDataManager is set to a new empty list before CityListTask is started,
	 * so it stays empty until the task runs.
	 */
	private void syncCityData() {
		ArrayList list = new ArrayList();
		AppDataManager.getInstance(this).setCachedList(list);
		new CityListTask(this).execute();
	}

	@Override
	protected void initViews() {
		super.initViews();
		searchEdit = (EditText) findViewById(R.id.search_edit);
		cityPanel = (RelativeLayout) findViewById(R.id.city_panel);
		searchPanel = (RelativeLayout) findViewById(R.id.search_panel);
		emptyText = (TextView) findViewById(R.id.empty);
		locatedCityText = (TextView) findViewById(R.id.located_city);
		currentCityText = (TextView) findViewById(R.id.current_city);
		locatedCityText.setOnClickListener(this);
		currentCityText.setOnClickListener(this);
		cityListView = (ListView) findViewById(R.id.city_list);
		cityListView.setOnItemClickListener(new CityItemClickListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		searchEdit.setOnKeyListener(new SearchKeyListener(this));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.switchcity;
	}

	@Override
	public void onBackPressed() {
		// A back press with search text only clears the search. With an empty search the screen
		// closes; if no city is current, it first falls back to a fixed city looked up by name. No
		// result is set here, so the caller gets the default RESULT_CANCELED.
		if (searchEdit.getText().length() != 0) {
			searchEdit.setText("");
		} else {
			if (cityManager.getCurrentCity() == null) {
				ICity city = cityManager.getCityList().findCity("北京");
				cityManager.setCurrentCity(city);
			}
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == locatedCityText) {
			ICity locatedCity = cityManager.getLocatedCity();
			// Tapping the located city does nothing until a location has been found.
			if (locatedCity != null) {
				selectCity(locatedCity);
			}
		} else if (view == currentCityText) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		Intent intent = getIntent();
		String titleText = intent.getStringExtra("extra_title");
		if (titleText != null) {
			setTitle(titleText);
		} else {
			setTitle("切换城市");
		}

		// cityManager has to be assigned before initCityList and updateCityViews, since both read
		// it.
		cityManager = LocationManager2.getInstance(this);

		initCityList();
		updateCityViews();
	}

	@Override
	protected void onDestroy() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Detached on pause so location updates reach this screen only while it is in the
		// foreground.
		LocationService.getInstance(this).removeListener(locationListener);
		super.onPause();
	}

	@Override
	protected void onResume() {
		LocationService.getInstance(this).addListener(locationListener);
		updateCityViews();
		super.onResume();
	}

	/**
	 * A copy of a City that computes its Pinyin once, on the first getPinyinInfo call, and logs
	 * itself as its id in string form.
	 */
	public static class CitySpell extends City implements Loggable {
		private Pinyin pinyinInfo;
		final SwitchCity switchCity;

		protected CitySpell(SwitchCity switchCity, City city) {
			super(city);
			this.switchCity = switchCity;
		}

		@Override
		public Object getLogContent() {
			return "" + getId();
		}

		public Pinyin getPinyinInfo() {
			if (pinyinInfo == null)
				pinyinInfo = PinyinUtils.toPinyin(getName());
			return pinyinInfo;
		}
	}


	/** A city row: it becomes the selected city. */
	static class CityItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final SwitchCity activity;

		CityItemClickListener(SwitchCity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// position indexes filteredSpells, the list the adapter shows, so it names the tapped
			// row even while a filter is active.
			activity.selectCity((ICity) activity.filteredSpells.get(position));
		}
	}

	/** Typing filters the list; an empty search shows the first 30 cities again. */
	static class SearchTextWatcher implements android.text.TextWatcher {
		private final SwitchCity activity;

		SearchTextWatcher(SwitchCity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(android.text.Editable s) {
			if (s.length() == 0) {
				activity.limitResults(30);
			} else {
				// The text is trimmed, so input made only of spaces becomes an empty keyword and
				// matches every city.
				activity.filterCities(s.toString().trim());
			}
			activity.cityAdapter.notifyDataSetChanged();
		}
	}
}
