/*
 * Shows a city picker that hands the caller a set of city ids. With an empty search box it shows a
 * located-city label, rows for selected and hot cities, and a province list; typed text switches
 * the list to matching cities. Every pick goes into mSelectedCitiesIds, which starts from the ids
 * passed under EXTRA_CITYIDS. This includes the located city, a hot row, a search result, or ids
 * back from the borough screen opened per province. In single choice a pick replaces the set and
 * onCitySelected returns it at once; in multiple choice picks become checked rows and back returns
 * the set. The shared flag mIsProvince decides whether CityAdapter shows provinces or search
 * results and how onItemClick reads a position.
 */
package cn.briletia.coupon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.briletia.common.location.City;
import cn.briletia.common.location.CityFactory;
import cn.briletia.common.location.CityHolder;
import cn.briletia.common.location.ICity;
import cn.briletia.common.location.LocationHolder;
import cn.briletia.common.serverlog.LogAble;
import cn.briletia.common.util.SpellConverter;
import cn.briletia.common.util.Utils;
import cn.briletia.common.widget.MyToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.GlobalValue;
import cn.briletia.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseCity extends BaseFrameActivity implements AdapterView.OnItemClickListener {

	/**
	 * Every city from the city factory wrapped as CitySpell, in factory order; search filters it
	 * and its first entries feed the hot row.
	 */
	protected List<CitySpell> mAllCities;
	/**
	 * Current search results, refilled in place by setCityAreasByFilter; after setCities the
	 * adapter holds this same list, so onItemClick indexes what is shown.
	 */
	private List<CitySpell> mCities;
	
	private List<String> mProvinces = new ArrayList<String>();
	private CityAdapter mAdapter;
    protected EditText mEtSearch;
    private TextView mTvLabel;
    
    private TextView mTvLocatedCity;
    private ListView mListview;
    private LinearLayout mSelectedCityContainer;
    private LinearLayout mHotCityContainer;
    private View mUpContainer;
    private ScrollView mScrollView;

    public static final String EXTRA_RESULT_CITY = "extra_result_city";
    
	private boolean mShowCityTips;
	public static final String EXTRA_SHOW_TIPS = "extra_show_tips";
	
	public static final String EXTRA_CITYIDS = "extra_cityids";
	
	private boolean mChooseMultipleCity;
	public static final String EXTRA_CHOOSE_MULTIPLE_CITY  = "extra_choose_multiple_city";
	
	public static final String EXTRA_TITLE = "extra_title";
	
	protected CityHolder mCityHolder;
	/**
	 * The set handed back as the result; being a HashSet, a repeated id is stored once and
	 * iteration order is not selection order.
	 */
	protected HashSet<Integer> mSelectedCitiesIds = new HashSet<Integer>();

	/**
	 * Caps how many leading entries of mAllCities are checked for the hot row; fewer appear when
	 * some of them are unsupported.
	 */
	private final static int MAX_HOT_CITIES_COUNT = 10;

	/**
	 * True while the list shows provinces; read by the adapter's count and views and by
	 * onItemClick to decide what a position means.
	 */
	private boolean mIsProvince;
	private Context mContext;
	private LocationHolder.OnAddressChangedListener mAddressListener = new LocationHolder.OnAddressChangedListener() {
		@Override
		public void onAddressChanged(boolean addressChanged, boolean cityChanged) {
			// The update touches a view, so it is posted to the UI thread whatever thread reports
			// the change.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					refreshLocatedCityContent();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mChooseMultipleCity = getIntent().getBooleanExtra(EXTRA_CHOOSE_MULTIPLE_CITY, false);
		mContext = this;
		super.onCreate(savedInstanceState);
		initElement();
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		mShowCityTips = getIntent().getBooleanExtra(EXTRA_SHOW_TIPS, false);
		//加载上次选择城市id
		Serializable se = getIntent().getSerializableExtra(EXTRA_CITYIDS);
		// Only a HashSet is taken; a missing extra or another type leaves the preset set empty.
		if(se instanceof HashSet<?>) {
			mSelectedCitiesIds.addAll((HashSet<Integer>) se);
		}
		if(title != null) {
			setTitle(title);
		} else {
			setTitle("选择城市");
		}
		// The holder must be set and the preset ids loaded before initContent, which reads cities
		// from the holder and builds the selected rows from the ids.
		mCityHolder = CityHolder.getInstance(this);
		initContent();
	}

	@Override
	protected void onResume() {
		// Updates arrive only between onResume and onPause; the label is refreshed at once because
		// the location may have changed while paused.
		LocationHolder.getSingleton(this).addOnAddressChangedListener(mAddressListener);
		refreshLocatedCityContent();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		LocationHolder.getSingleton(this).removeOnAddressChangedListener(mAddressListener);
		super.onPause();
	}

	/**
	 * Each city from the factory is cast to City and copied into a CitySpell; subclasses may
	 * override this to supply another list.
	 */
	protected void initCitiesData() {
		mAllCities = new ArrayList<CitySpell>();
		List<? extends ICity> cities = mCityHolder.getCityFactory().getAllCities();
		for(ICity city : cities) {
			mAllCities.add(new CitySpell((City)city));
		}
	}

	/**
	 * Province names come in the key order of the returned map; the adapter keeps a reference to
	 * mProvinces, the same list onItemClick indexes.
	 */
	private void initProvinceData() {//获取省份
		Map<String, List<City>> province = CityFactory.getIns(this).getCityFilterbyProvince();
		mProvinces.addAll(province.keySet());
		mIsProvince = true;
		mAdapter.setProvinces(mProvinces);
	}

	/**
	 * Order matters: mAllCities must exist before the hot row is built from it, and the adapter
	 * must exist before initProvinceData calls setProvinces on it.
	 */
	private void initContent() {
		mCities = new ArrayList<CitySpell>();
		initCitiesData();
		
		initSelectedCitiesContainer();
		initHotCitiesContainer();
		
		mAdapter = new CityAdapter(this);
		// Runs Utils.setListViewHeightBasedOnChildren on the list after every data change, such as
		// a switch between provinces and search results.
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				Utils.setListViewHeightBasedOnChildren(mListview);
			}
		});
		mListview.setAdapter(mAdapter);
		initProvinceData();
	}

	/**
	 * A null or empty set leaves the container as it is; otherwise its children are cleared and
	 * one row per id is added.
	 */
	private void initCitiesContainer(ViewGroup container, Set<Integer> list, boolean canDelete) {
		if(container != null && list != null && !list.isEmpty()) {
			container.removeAllViews();
			for(int cityId : list) {
				addCityToContainer(container, cityId, canDelete);
			}
		}
	}

	private void initSelectedCitiesContainer() {
		initCitiesContainer(mSelectedCityContainer, mSelectedCitiesIds, true);
	}

	/**
	 * Keeps those of the first ten cities that GlobalValue does not know or marks supported; if
	 * one of the ten is unsupported, nine rows show, in HashSet order.
	 */
	private void initHotCitiesContainer() {
		Set<Integer> hotList = new HashSet<Integer>();
		for(int i = 0; (i < MAX_HOT_CITIES_COUNT) && i < mAllCities.size(); i ++) {
			int cityId = mAllCities.get(i).getId();
			cn.briletia.coupon.model.City city = GlobalValue.ins().getCity(cityId);
			if(city == null || city.isIs_support()) {
				hotList.add(cityId);
			}
		}
		initCitiesContainer(mHotCityContainer, hotList, false);
	}

	/**
	 * Inflates a row labelled "city(province)", left blank if the id is unknown; the box is
	 * checked in the selected container and hidden elsewhere. Tapping the label removes the row
	 * and id in the selected container, and adds the city in any other container.
	 */
	protected View addCityToContainer(final ViewGroup container, final int cityId, final boolean isSelectedContainer) {
		final View row = View.inflate(this, R.layout.row_check_text, null);
		final CheckBox cb = (CheckBox) row.findViewById(R.id.cb_city);
		if(isSelectedContainer) {
			cb.setChecked(true);
		} else {
			cb.setVisibility(View.INVISIBLE);
		}
		TextView text = (TextView) row.findViewById(R.id.tv_name);
		City city = (City) mCityHolder.getCityFactory().getCity(cityId);
		if(city != null) {
			text.setText(city.getCity() + "(" + city.getProvince() + ")");
		}
		text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isSelectedContainer) {
					container.removeView(row);
					//如果是选中的城市组ViewGroup，点击被选中的城市就从mSelectedCitiesIds中删除
					mSelectedCitiesIds.remove(cityId);
				} else {
					if(mSelectedCitiesIds.contains(cityId) ) {
						MyToast.makeText(mContext,"该城市已经添加过了").show();
					} else {
						// In single choice the tapped city replaces any earlier selection.
						if(!mChooseMultipleCity) mSelectedCitiesIds.clear();
						mSelectedCitiesIds.add(cityId);
						if(mChooseMultipleCity) {
							// In multiple choice the pick becomes a new checked row, and the page
							// scrolls back to the top.
							addCityToContainer(mSelectedCityContainer, cityId, true);
							scrollToTop();
						} else {
							onCitySelected();
						}
					}
				}
			}
		});
		container.addView(row);
		return row;
	}

	/**
	 * Shows the located city's name, or a placeholder until a location is known.
	 */
	private void refreshLocatedCityContent() {
		ICity city = mCityHolder.getLocatedCity();
		if(city != null) {
			mTvLocatedCity.setText(city.getCity());
		} else {
			mTvLocatedCity.setText("正在定位...");
		}
	}
	
	/**
	 * Back first clears the search text, which restores the province list through the watcher;
	 * then multiple choice returns the selection as an OK result, while single choice leaves
	 * through the base class.
	 */
	@Override
	public void onBackPressed() {
		if(mEtSearch.getText().length() != 0) {
			mEtSearch.setText("");
		} else {
			if(mChooseMultipleCity) {
				onCitySelected();
			} else {
				super.onBackPressed();
			}
		}
	}
	
	private void scrollToTop() {
		mScrollView.scrollTo(0, 0);
	};

	@Override
	protected int getLayout() {
		return R.layout.activity_choose_city;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_located_city:
			onLocateCityClick();
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Does nothing until a located city exists.
	 */
	private void onLocateCityClick() {
		ICity city = mCityHolder.getLocatedCity();
		if(city != null) {
			if(!mChooseMultipleCity) {//不是多选，点击直接为切换城市了
				mSelectedCitiesIds.clear();
				mSelectedCitiesIds.add(city.getId());
				onCitySelected();
			} else {//多选情况下，不允许相同城市出现两次
				if(!mSelectedCitiesIds.contains(city.getId())) {
					mSelectedCitiesIds.add(city.getId());
					addCityToContainer(mSelectedCityContainer, city.getId(), true);
				}
			}
			
		}
	}

	/**
	 * Finds the views and wires listeners; it needs the layout set by super.onCreate and must run
	 * before initContent uses these views.
	 */
	protected void initElement() {
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mTvLabel = (TextView) findViewById(R.id.tv_label);
		mTvLocatedCity = (TextView) findViewById(R.id.tv_located_city);
		mTvLocatedCity.setOnClickListener(this);
		mListview = (ListView)findViewById(R.id.listview);
		mSelectedCityContainer = (LinearLayout) findViewById(R.id.selected_city_container);
		mHotCityContainer = (LinearLayout) findViewById(R.id.hot_city_container);
		mUpContainer = findViewById(R.id.up_container);
		mListview.setOnItemClickListener(this);
		// onTextChanged removes characters that StringUtils.removeNoneChiAndEng drops and moves
		// the cursor to the end; afterTextChanged then refreshes the list.
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			String input = s.toString();
			String filterStr = StringUtils.removeNoneChiAndEng(input);
			
				if(!input.equals(filterStr)) {
					// Setting the text fires the watcher again; that pass finds the text already
					// cleaned, so it does not loop.
					mEtSearch.setText(filterStr);
				}
				mEtSearch.setSelection(mEtSearch.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				onSearchTextChanged(s);

			}
		});
		// Returning true for Enter consumes the key, so the field gets no Enter.
		mEtSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		mScrollView = (ScrollView)findViewById(R.id.scrollview);

	}

	/**
	 * In province mode the position picks a province and opens the borough screen with the mode
	 * and current ids, whose answer comes to onActivityResult; otherwise it picks from mCities.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mIsProvince) {
			String pro = mProvinces.get(position);
			Intent intent = new Intent(mContext,ChooseBoroughActivity.class);
			intent.putExtra(ChooseBoroughActivity.EXTRA_PROVINCE_NAME, pro);
			intent.putExtra("extra_choose_multiple_city", mChooseMultipleCity);
			intent.putExtra("extra_selected_city_ids", mSelectedCitiesIds);
			startActivityForResult(intent, REQUEST_CHOOSE_BOROUGH);
		}else {
			CitySpell city = mCities.get(position);
		if (city != null) {
				if(mSelectedCitiesIds.contains(city.getId())) {
						MyToast.makeText(mContext, "该城市已经添加过了").show();
				} else {
					// The tapped row's box is checked at once, before any list refresh.
					CheckBox cb = (CheckBox)view.findViewById(R.id.cb_city);
					cb.setChecked(true);
					if(!mChooseMultipleCity) mSelectedCitiesIds.clear();
					mSelectedCitiesIds.add(city.getId());
					if(mChooseMultipleCity) {
						addCityToContainer(mSelectedCityContainer, city.getId(), true);
					} else {
						onCitySelected();
					}
				}
			}
		}
	}

	public static final int REQUEST_CHOOSE_BOROUGH = 10;
	
	/**
	 * Empty text returns to province mode and shows the upper container; any text hides it,
	 * filters cities and shows a "no city" label when nothing matches.
	 */
	protected void onSearchTextChanged(Editable s) {
		if(s.length() == 0) {
			mUpContainer.setVisibility(View.VISIBLE);
			mTvLabel.setText("按省级行政区选择城市");
			mIsProvince = true;
			// The adapter already holds the provinces, so a notify is enough once mIsProvince is
			// true.
			mAdapter.notifyDataSetChanged();
			mListview.setSelection(0);
			mListview.invalidate();
		} else {
			mUpContainer.setVisibility(View.GONE);
			setCityAreasByFilter(s.toString());
			mTvLabel.setText(mCities.size() == 0 ? "没有该城市" : "搜索结果");
			// The flag is cleared before setCities, whose notify then rebuilds rows as cities.
			mIsProvince = false;
			mAdapter.setCities(mCities);
			mListview.setSelection(0);
			mListview.invalidate();
		}
	}

	/**
	 * Returns the whole id set under EXTRA_RESULT_CITY with RESULT_OK and closes; subclasses
	 * override it to act on the choice first.
	 */
	protected void onCitySelected() {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_RESULT_CITY, mSelectedCitiesIds);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * A copied City that adds its lowercase spelling for search and logs its id as a string.
	 */
	public static class CitySpell extends City implements LogAble {

		private SpellConverter.Spell mSpell;
		
		public CitySpell(City city) {
			super(city);
		}
		
		public SpellConverter.Spell getSpell() {
			// Worked out on first search and cached, so later searches reuse it.
			if(mSpell == null)
				mSpell = SpellConverter.getLowerCaseSpells(getCity());
			return mSpell;
		}

		@Override
		public Object getLogData() {
			return "" + getId();
		}
	}

	/**
	 * Prefix match of the lowercased filter against the full spelling, the first letters, or the
	 * name; "bei" and "bj" both match a city spelled "beijing" with first letters "bj". Matches
	 * are sorted by name with String.compareTo; a null filter leaves the earlier results.
	 */
	private void setCityAreasByFilter(String filter) {
		if(filter != null) {
			filter = filter.toLowerCase();
			mCities.clear();
			for(CitySpell city : mAllCities) {
				String fullSpell = city.getSpell().getFullSpell();
				String firstSpell = city.getSpell().getFirstSpell();
				String name = city.getCity();
				if(fullSpell.startsWith(filter) || firstSpell.startsWith(filter) || name.startsWith(filter))
					mCities.add(city);
			}
			Collections.sort(mCities, new Comparator<ICity>() {
				@Override
				public int compare(ICity object1, ICity object2) {
					return object1.getCity().compareTo(object2.getCity());
				}
			});
		}
	}
	
	/**
	 * Holds a province list and a city list and shows one of them, chosen by the outer mIsProvince
	 * flag.
	 */
	public class CityAdapter extends BaseAdapter {

		private List<CitySpell> cities = new ArrayList<CitySpell>();
		private List<String> provinces = new ArrayList<String>();
		
		private Activity context;

		public CityAdapter(Activity context) {
			super();
			this.context = context;
		}

		public void setCities(List<CitySpell> cities) {
			this.cities = cities;
			notifyDataSetChanged();
		}

		public void setProvinces(List<String> pros) {
			provinces = pros;
			notifyDataSetChanged();
			
		}
		@Override
		public int getCount() {
			if(mIsProvince)
				return (provinces == null ? 0 : provinces.size());
			else
			return(cities == null ? 0 : cities.size());
		}

		@Override
		public Object getItem(int position) {
			// A negative or too-large position gives null.
			if(position < 0)
				return null;
			if(mIsProvince)
				return position < provinces.size() ? provinces.get(position) : null;
			else
			return position < cities.size() ? cities.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			return mIsProvince ? getProvinceView(convertView,position) : getCityView(convertView,position);
		}
		/**
		 * Province rows reuse the city row layout with the box and tip hidden.
		 */
		private View getProvinceView(View convertView, int position) {
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.list_item_city, null);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_city);
			TextView tvTips = (TextView) convertView.findViewById(R.id.tv_tips);
			cb.setVisibility(View.INVISIBLE);
			tvTips.setVisibility(View.INVISIBLE);
			
			tvName.setText(provinces.get(position));
			return convertView;
		}
		/**
		 * City rows reflect selection in the box only in multiple choice.
		 */
		private View getCityView(View convertView, int position) {
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.list_item_city, null);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_city);
			TextView tvTips = (TextView) convertView.findViewById(R.id.tv_tips);
			City city = cities.get(position);
			convertView.setTag(0x33333334, city);
			if (mChooseMultipleCity) {
				cb.setVisibility(View.VISIBLE);
				int id = mCities.get(position).getId();
				if (mSelectedCitiesIds.contains(id)) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
			}
			tvName.setText(city.getCity() + "(" + city.getProvince() + ")");
			// 根据城市是否支持，判断是否显示提示
			// A reused row may still show an earlier city's tip, so it is hidden first.
			if (tvTips != null) tvTips.setVisibility(View.GONE);
			// A tip shows only when tips are on and GlobalValue knows the city; an unsupported
			// city shows "暂不支持".
			if (mShowCityTips && tvTips != null && GlobalValue.ins().getCity(city.getId()) != null) {
				boolean isSupport = GlobalValue.ins().getCity(city.getId()).isIs_support();
				// 如果是支持的城市的话，直接隐藏提示
				if (isSupport == false) {
					tvTips.setVisibility(View.VISIBLE);
					tvTips.setText("暂不支持");
				} else {
					tvTips.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case REQUEST_CHOOSE_BOROUGH:
			// Only ids not yet selected are added, and in single choice they replace the earlier ones.
			// In single choice the activity returns after any OK result, even one that adds nothing.
			if (resultCode == RESULT_OK) {
				
				// The borough screen answers under EXTRA_CITYIDS; anything other than a HashSet is
				// ignored.
				Serializable se = data.getSerializableExtra(EXTRA_CITYIDS);
				if (se instanceof HashSet<?>) {
					if (!mChooseMultipleCity) {
						mSelectedCitiesIds.clear();
					}
					for (int id : (HashSet<Integer>) se) {
						if (!mSelectedCitiesIds.contains(id)) {
							mSelectedCitiesIds.add(id);
							addCityToContainer(mSelectedCityContainer, id, true);
							scrollToTop();
						}
					}
					if (!mChooseMultipleCity) {
						onCitySelected();
					}
				}
			}
			break;

		default:
			break;
		}
		
		
		
	}

	
	
}
