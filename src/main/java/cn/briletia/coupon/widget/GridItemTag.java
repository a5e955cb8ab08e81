/*
 * An immutable tag naming the group and child a GridListView cell shows; headers carry
 * childPosition -1.
 */
package cn.briletia.coupon.widget;

/** The tag of a GridListView cell: type 0 = group header, 1 = child. */
public class GridItemTag {
	private final int type;
	private final int position;
	private final int childPosition;

	public GridItemTag(int type, int position, int childPosition) {
		this.type = type;
		this.position = position;
		this.childPosition = childPosition;
	}

	public int getType() {
		return type;
	}

	public int getPosition() {
		return position;
	}

	public int getChildPosition() {
		return childPosition;
	}
}
