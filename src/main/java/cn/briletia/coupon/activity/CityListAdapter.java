/*
 * Backs the city list with SwitchCity.CitySpell items, each shown as its name in a single platform
 * text row. The adapter reads the list it was given on every call, so changes to that list appear
 * once the list view is notified.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The city rows: the city's name. */
class CityListAdapter extends BaseAdapter {
	private final Context context;
	private final List spells;

	CityListAdapter(Context context, SwitchCity activity, List spells) {
		this.context = context;
		this.spells = spells;
	}

	@Override
	public int getCount() {
		return spells.size();
	}

	@Override
	public Object getItem(int position) {
		return spells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of simple_list_item_1 is a TextView, so both a recycled row and a new row can
		// be cast directly.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
		view.setText(((SwitchCity.CitySpell) spells.get(position)).getName());
		return view;
	}
}
