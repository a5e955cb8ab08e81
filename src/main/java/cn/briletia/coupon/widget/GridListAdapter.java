/*
 * Flattens an expandable adapter into list rows, finding every position by walking the groups from
 * the start, and rebuilds its rows whenever the wrapped adapter reports a change. Header rows show
 * the group view; child rows are horizontal layouts of equal-weight cells, padded with blank views
 * so the last row keeps its column widths.
 */
package cn.briletia.coupon.widget;

import android.view.View;
import android.database.DataSetObserver;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;

/**
 * Lays an ExpandableListAdapter out as rows: each group's header (unless hidden), then its children
 * in rows of the list's column count. Cells are tagged with a GridItemTag and clicked through the
 * list.
 */
public class GridListAdapter extends BaseAdapter {
	private final GridListView list;
	private final ExpandableListAdapter adapter;
	private final View.OnClickListener cellClick;

	public GridListAdapter(GridListView list, ExpandableListAdapter adapter, View.OnClickListener cellClick) {
		this.list = list;
		this.adapter = adapter;
		this.cellClick = cellClick;
		// Forwards the wrapped adapter's changes so the list recounts its rows.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	private int rowsOf(int group) {
		int columns = list.getColumnCount();
		// Header rows plus the children divided by columns, rounded up, e.g. 1 header row, 7
		// children, 3 columns: 1 + 3 = 4 rows.
		return list.getGroupHeight() + (adapter.getChildrenCount(group) + columns - 1) / columns;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			count += rowsOf(g);
		}
		return count;
	}

	/** {group, row within the group}. */
	private int[] locate(int position) {
		// Linear in the group count and run for every position; e.g. with groups of 4 and 2 rows,
		// position 5 gives group 1, row 1.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			int rows = rowsOf(g);
			if (position < rows) {
				return new int[] { g, position };
			}
			position -= rows;
		}
		// A position past the end gives {-1, -1}.
		return new int[] { -1, -1 };
	}

	@Override
	public Object getItem(int position) {
		return locate(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		// Rows within the group's header height are type 0, the rest type 1.
		return at[1] < list.getGroupHeight() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		int group = at[0];
		// Every header row of a group shows the same group view.
		if (at[1] < list.getGroupHeight()) {
			View view = adapter.getGroupView(group, false, null, parent);
			view.setTag(new GridItemTag(0, group, -1));
			view.setOnClickListener(cellClick);
			return view;
		}
		int columns = list.getColumnCount();
		// Index of the row's first child, e.g. row 2 with one header row and 3 columns starts at
		// child 3.
		int first = (at[1] - list.getGroupHeight()) * columns;
		LinearLayout row = new LinearLayout(parent.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		int children = adapter.getChildrenCount(group);
		for (int c = first; c < first + columns; c++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			if (c < children) {
				// isLastChild is true only for the group's final child.
				View cell = adapter.getChildView(group, c, c == children - 1, null, row);
				cell.setTag(new GridItemTag(1, group, c));
				cell.setOnClickListener(cellClick);
				row.addView(cell, lp);
			} else {
				// An empty weighted filler keeps partly filled rows aligned with full ones.
				row.addView(new View(parent.getContext()), lp);
			}
		}
		return row;
	}
}
