/*
 * Base for list adapters that flatten sections into one list: each section takes one header
 * position followed by its rows. Subclasses supply the section and row counts and the two kinds of
 * view. The base builds a table that maps each list position to an IndexPath. It builds this table
 * in the constructor and again on every notifyDataSetChanged, and getItem, getItemId, getView and
 * getItemViewType all read from it. A position beyond the table counts as TYPE_NONE.
 */
package cn.briletia.coupon.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionBaseAdapter extends BaseAdapter {
	protected final int TYPE_SECTION = 0;
	protected final int TYPE_ROW = 1;
	protected final int TYPE_NONE = 2;

	private List<IndexPath> mIndexPathArray = new ArrayList<IndexPath>();

	public SectionBaseAdapter() {
		super();
		// This runs during construction and calls the abstract count methods, so a subclass's
		// counts must work before its own fields are initialised.
		initItemIndexPath();
	}

	@Override
	public int getCount() {
		// Each section adds its rows plus one header; sections with 2 and 3 rows give 7 positions.
		final int sections = getSectionCount();
		int count = 0;
		for (int i = 0; i < sections; i++)
			count += getRowCount(i) + 1;
		return count;
	}

	@Override
	public Object getItem(int position) {
		IndexPath indexPath = getIndexPath(position);
		if (indexPath == null) {
			return null;
		} else if (indexPath.getRow() == -1) {
			return getSectionItem(indexPath.getSection());
		} else {
			return getRowItem(indexPath.getRow(), indexPath.getSection());
		}
	}

	@Override
	public long getItemId(int position) {
		IndexPath indexPath = getIndexPath(position);
		if (indexPath == null) {
			// A position with no table entry falls back to the position itself as its id.
			return position;
		} else if (indexPath.getRow() == -1) {
			return getSectionItemId(indexPath.getSection());
		} else {
			return getRowItemId(indexPath.getRow(), indexPath.getSection());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		IndexPath indexPath = getIndexPath(position);
        if(indexPath != null && type != TYPE_NONE) {
        	if(type == TYPE_SECTION) {
        		convertView = getSectionView(indexPath.getSection(), convertView, parent);
        	} else {
        		convertView = getRowView(indexPath.getRow(), indexPath.getSection(), convertView, parent);
        	}
        }
        // For TYPE_NONE, convertView is returned unchanged.
        return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		IndexPath indexPath = getIndexPath(position);
		if(indexPath == null) {
			return TYPE_NONE;
		} else {
			return (indexPath.getRow() == -1) ? TYPE_SECTION : TYPE_ROW;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three type constants, which are 0 to 2 as the list requires.
		return 3;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The table is rebuilt before observers are told, so views requested afterwards use the
		// new layout.
		initItemIndexPath();
		super.notifyDataSetChanged();
	}
	
	// Maps each list position to its section and row; a row of -1 marks a section header.
	private void initItemIndexPath() {
		final int count = getCount();
		mIndexPathArray.clear();
		for (int position = 0; position < count; ++position) {
			IndexPath indexPath = null;
			// sum is the position just past the current section's last row. Tracing rows [2, 3]:
			// position 0 is header (-1,0); positions 1 and 2 are rows 0 and 1 of section 0 (sum 3,
			// so row = position - 1); position 3 equals sum, giving header (-1,1); for position 4,
			// sum grows to 7, so row = 4 - (7 - 3) = 0 in section 1.
			int sum = 0 + getRowCount(0) + 1;
			for (int section = 0; section < getSectionCount(); ++section) {
				if (position == 0) {
					indexPath = new IndexPath(-1, 0);
					break;
				} else if (sum > position) {
					final int row = position - (sum - getRowCount(section));
					indexPath = new IndexPath(row, section);
					break;
				} else if (sum == position) {
					indexPath = new IndexPath(-1, section + 1);
					break;
				} else {
					sum = sum + 1 + getRowCount(section + 1);
				}
			}
			mIndexPathArray.add(indexPath);
		}
	}
	
	private IndexPath getIndexPath(int position) {
		if (position < mIndexPathArray.size()) {
			return mIndexPathArray.get(position);
		}
		return null;
	}

	/**
	 * These item and id lookups return null or 0 unless a subclass overrides them.
	 */
	public Object getRowItem(int row, int section) {
		return null;
	}

	public long getRowItemId(int row, int section) {
		return 0;
	}

	public Object getSectionItem(int section) {
		return null;
	}

	public long getSectionItemId(int section) {
		return 0;
	}

	public abstract int getSectionCount();

	public abstract int getRowCount(int section);

	public abstract View getRowView(int row, int section, View convertView,
			ViewGroup parent);

	public abstract View getSectionView(int section, View convertView,
			ViewGroup parent);
	
	/**
	 * Row -1 marks a section header; otherwise row is the row's index within its section.
	 */
	public static class IndexPath {
		private int row = -1;
		private int section = -1;
		
		public IndexPath(int row, int section) {
			this.row = row;
			this.section = section;
		}
		
		public int getRow() {
			return row;
		}
		
		public int getSection() {
			return section;
		}
	}
}
