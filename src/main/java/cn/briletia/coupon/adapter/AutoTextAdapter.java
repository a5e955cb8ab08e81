/*
 * Drop-down adapter for the history of typed words. The words are kept in one preference as
 * newline-separated text, oldest first. The constructor reads that text and reverses it so the
 * newest words come first. addWord adds a new word both to the preference and to the top of the
 * list; the first word saved also adds the clear-history command entry, which is stored first.
 * clear empties both the list and the preference.
 */
package cn.briletia.coupon.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import cn.briletia.common.util.PreferenceHelper;
import cn.briletia.coupon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AutoTextAdapter extends ArrayAdapter<String>{
	public static final String clearHistory = "清除账号记录...";
	
	public AutoTextAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}
	
	private static final int MAX_COUNT = 30;

	private String preferenceName;

	public AutoTextAdapter(Context context, String preferenceName) {
		super(context, R.layout.simple_dropdown_item_1line, getStringArray(context, preferenceName));
		this.preferenceName = preferenceName;
	}
	
	private static List<String> getStringArray(Context context, String preferenceName) {
		String str = PreferenceHelper.getHelper(context).readPreference(preferenceName);
		// A missing preference becomes "", and splitting that yields a single empty string, so the
		// list starts with one blank entry.
		if (str == null) {
			str = "";
		}
		String[] items = str.split("\n");
		// the adapter inserts into and clears this list, so it must be modifiable
		List<String> list = new ArrayList<String>(Arrays.asList(items));
		// Reversed so the newest word is on top and the clear-history entry, stored first, ends up
		// last.
		Collections.reverse(list);
		return list;
	}

	public void addWord(String word) {
		if (word != null && word.length() != 0) {
			String str = PreferenceHelper.getHelper(getContext()).readPreference(preferenceName);
			if (str == null) {
				// On the first save the stored text starts with the clear-history entry, and that
				// entry is added to the list just before the new word is inserted above it.
				str = clearHistory + '\n';
				super.insert(clearHistory, 0);
			}

			String[] itemArray = str.split("\n");
			List<String> items = new ArrayList<String>();

			items.addAll(Arrays.asList(itemArray));

			// A word already stored is neither saved nor shown a second time.
			if (!items.contains(word)) {
				str = str + word + "\n";
				items.add(word);
				super.insert(word, 0);
			}

			int count = items.size();
			// Keeps the clear-history entry, stored first, and the newest MAX_COUNT - 1 words. For
			// example, with 32 entries, items 0 and 3..31 are written back.
			if (count > MAX_COUNT) {
				StringBuffer sb = new StringBuffer(items.get(0) + "\n");
				for (int i = 1; i < MAX_COUNT; i++) {
					sb.append(items.get(i + count - MAX_COUNT) + "\n");
				}
				str = sb.toString();
			}
			PreferenceHelper.getHelper(getContext()).writePreference(preferenceName, str);
		}
	}
	
	public void performFilter(String prefix) {
		getFilter().filter(prefix);
	}
	
	@Override
	public void clear() {
		super.clear();
		// Re-runs the filter with no prefix so the drop-down reflects the emptied list.
		performFilter(null);
		PreferenceHelper.getHelper(getContext()).removePreference(preferenceName);
	}
}
