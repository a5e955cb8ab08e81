/*
 * Runs the city picker as a switcher for the current city. The title becomes "切换城市" when the
 * caller gives none, and the holder's selected city is shown as a checked row. Picking stores one
 * id from the set as the holder's selected city before returning the set. Back falls back to a
 * fixed default city when the holder has none.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.briletia.common.location.ICity;
import cn.briletia.coupon.R;

/**
 * 选择默认城市，就是从多个选择的城市里面点击某个选择
 * 默认是北京
 */
public class ChooseSelectedCity extends ChooseCity {

	private TextView mTvSelectedCity;
	
	private final static String DEFAULT_SELECTED_CITY = "北京";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if(title == null) {
			// The title is put into the intent before super.onCreate, which reads EXTRA_TITLE from
			// it.
			getIntent().putExtra(EXTRA_TITLE, "切换城市");
		}
		super.onCreate(savedInstanceState);
		ICity selectedCity = mCityHolder.getSelectedCity();
		ViewGroup selectedCityContainer = (ViewGroup) findViewById(R.id.selected_city_container);
		// Runs after super.onCreate, which sets mCityHolder; a city already among the preset ids
		// gets no second row.
		if(selectedCity != null && !mSelectedCitiesIds.contains(selectedCity.getId())) {
			addCityToContainer(selectedCityContainer, selectedCity.getId(), true);
		}
	}

	@Override
	public void onBackPressed() {
		if(mCityHolder.getSelectedCity() == null) {
			ICity city = mCityHolder.getCityFactory().getCity(DEFAULT_SELECTED_CITY);
			mSelectedCitiesIds.add(city.getId());
			onCitySelected();
		} else {
			// Back returns the ids under EXTRA_RESULT_CITY, as onCitySelected does.
			Intent intent = new Intent();
			intent.putExtra(ChooseCity.EXTRA_RESULT_CITY, mSelectedCitiesIds);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	@Override
	protected void onCitySelected() {
		// The loop breaks after its first pass, so only the first id in HashSet order is stored;
		// with several ids which one wins is not fixed, and an empty set returns nothing.
		for(Integer cityId : mSelectedCitiesIds) {
			ICity city = mCityHolder.getCityFactory().getCity(cityId.intValue());
			mCityHolder.setSelectedCity(city);
			super.onCitySelected();
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v == mTvSelectedCity) {
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		// Hides the soft keyboard opened from the search field before the screen pauses.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
		super.onPause();
	}
	
}
