/*
 * Sorts SwitchCity.CitySpell items by full pinyin using plain String order, so "beijing" comes
 * before "shanghai" and case matters.
 */
package cn.briletia.coupon.activity;

import java.util.Comparator;

/** Orders search results by full pinyin. */
class CitySpellComparator implements Comparator {
	private final SwitchCity activity;

	CitySpellComparator(SwitchCity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(Object a, Object b) {
		// Both arguments must be CitySpell; anything else throws ClassCastException.
		return ((SwitchCity.CitySpell) a).getPinyinInfo().getFull().compareTo(((SwitchCity.CitySpell) b).getPinyinInfo().getFull());
	}
}
