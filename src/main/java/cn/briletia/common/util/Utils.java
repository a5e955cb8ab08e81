/*
 * Sizes a ListView so that all its rows show at once.
 */
package cn.briletia.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utils {
    /** Sets a ListView's height to the sum of its rows (for a list inside a ScrollView). */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh with no recycled view, so the cost grows with the
            // adapter's count.
            View item = adapter.getView(i, null, listView);
            // UNSPECIFIED lets each row report its natural height with no limit from the parent.
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            // With no params, a new MATCH_PARENT set is made; its height is replaced below.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // Dividers sit only between rows: 3 rows of 40 px with a 2 px divider give 120 + 4 = 124
        // px.
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
