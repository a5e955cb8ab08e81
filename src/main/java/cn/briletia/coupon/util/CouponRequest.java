/*
 * An ArrayList of brands that also remembers its query id and the has-more flag from the last page
 * added.
 */
package cn.briletia.coupon.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached result of one paged brand query (a category's brands, or the nearby brands): the
 * brands loaded so far, in page order, and whether the server has more.
 */
public class CouponRequest extends ArrayList {
	private static final long serialVersionUID = 1L;
	private final int id;
	private boolean hasMore;

	public CouponRequest(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public boolean hasMore() {
		return hasMore;
	}

	/** Page 1 replaces what was cached; later pages are appended. */
	public void addPage(int page, List items, boolean more) {
		// Page 0 or lower also counts as the first page. Loading pages 1 and 2 of 10 items each
		// leaves 20 items; asking for page 1 again leaves 10.
		if (page <= 1) {
			clear();
		}
		addAll(items);
		hasMore = more;
	}
}
