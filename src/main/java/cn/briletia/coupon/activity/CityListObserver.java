/*
 * Watches the city list adapter and toggles the empty text whenever the data changes.
 */
package cn.briletia.coupon.activity;

import android.database.DataSetObserver;
import android.view.View;

/** "No such city" shows while the filtered list is empty. */
class CityListObserver extends DataSetObserver {
	private final SwitchCity activity;

	CityListObserver(SwitchCity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged() {
		// The text is set to GONE rather than INVISIBLE, so it takes no space once matches exist.
		activity.emptyText.setVisibility(activity.filteredSpells.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
