/*
 * A single process-wide cache whose methods all lock the instance. Setting the categories also
 * fills the brand map from each category's brands, and brand loads elsewhere add to it with
 * putBrand. Brand queries are CouponRequest lists, created on first ask and kept by id. Coupons
 * are stored per brand id as copies, purchased coupons are live lists keyed by a status array, and
 * offline downloads are kept per brand until onDownloadFinished.
 */
package cn.briletia.coupon.util;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.Coupon;
import cn.briletia.api.model.CouponStatus;
import cn.briletia.api.model.Sort;
import cn.briletia.coupon.task.OfflineDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of the older screens' data for the selected city: the categories, the paged
 * brand queries, the brands and each brand's coupons, and the running offline downloads.
 */
public class CouponManager {
	private static CouponManager instance;

	private final List sorts = new ArrayList();
	private final Map<Integer, CouponRequest> requests = new HashMap<Integer, CouponRequest>();
	private final Map<Integer, Brand> brands = new HashMap<Integer, Brand>();
	private final Map<Integer, List> coupons = new HashMap<Integer, List>();
	/**
	 * Arrays hash by identity, so a list is found again only with the very same array object, not
	 * an equal one.
	 */
	private final Map<CouponStatus[], List> statusCoupons = new HashMap<CouponStatus[], List>();
	private final Map<Integer, OfflineDownloadTask> offlineTasks = new HashMap<Integer, OfflineDownloadTask>();
	/** The download started last; its notification offers to cancel it. */
	public OfflineDownloadTask lastOfflineTask;

	public static synchronized CouponManager getInstance() {
		if (instance == null) {
			instance = new CouponManager();
		}
		return instance;
	}

	public synchronized List getSorts() {
		// A copy, so callers may change it without touching the cache.
		return new ArrayList(sorts);
	}

	/**
	 * Replaces the categories wholesale. Brands are added or overwritten by id, but brands absent
	 * from the new categories stay in the map.
	 */
	public synchronized void setSorts(List list) {
		sorts.clear();
		sorts.addAll(list);
		for (Object o : list) {
			List brandList = ((Sort) o).getBrands();
			if (brandList != null) {
				for (Object b : brandList) {
					putBrand((Brand) b);
				}
			}
		}
	}

	public synchronized Sort getSort(int id) {
		for (Object o : sorts) {
			if (((Sort) o).getId() == id) {
				return (Sort) o;
			}
		}
		return null;
	}

	/**
	 * Never returns null: the first ask creates an empty request under that id, and later asks get
	 * that same object, which screens fill page by page.
	 */
	public synchronized CouponRequest getRequest(int id) {
		CouponRequest request = requests.get(id);
		if (request == null) {
			request = new CouponRequest(id);
			requests.put(id, request);
		}
		return request;
	}

	public synchronized Brand getBrand(int id) {
		return brands.get(id);
	}

	public synchronized void putBrand(Brand brand) {
		if (brand != null) {
			brands.put(brand.getId(), brand);
		}
	}

	/** A brand's cached coupons; empty until they are loaded. */
	public synchronized List getCoupons(int brandId) {
		List list = coupons.get(brandId);
		return list == null ? new ArrayList() : new ArrayList(list);
	}

	public List getCouponsByBrand(int brandId) {
		return getCoupons(brandId);
	}

	public synchronized void putCoupons(int brandId, List list) {
		// Stored as a copy and read back as a copy by getCoupons, so neither side can change the
		// other's list.
		coupons.put(brandId, new ArrayList(list));
	}

	public synchronized Coupon getCoupon(int brandId, int couponId) {
		for (Object o : getCoupons(brandId)) {
			if (((Coupon) o).getId() == couponId) {
				return (Coupon) o;
			}
		}
		return null;
	}

	public synchronized void putOfflineTask(int brandId, OfflineDownloadTask task) {
		// A second download for the same brand replaces the first in the map, and the newest task
		// always becomes lastOfflineTask.
		offlineTasks.put(brandId, task);
		lastOfflineTask = task;
	}

	public synchronized OfflineDownloadTask getOfflineTask(int brandId) {
		return offlineTasks.get(brandId);
	}

	public synchronized void onDownloadFinished(int brandId) {
		// lastOfflineTask is left as it was.
		offlineTasks.remove(brandId);
	}

	/** The purchased coupons of one tab's statuses: a live list that PurchasedCoupons refills. */
	public synchronized List getCouponsByStatus(CouponStatus[] statuses) {
		if (!statusCoupons.containsKey(statuses)) {
			statusCoupons.put(statuses, new ArrayList());
		}
		return statusCoupons.get(statuses);
	}

	/** The purchased coupons' lists, one per tab. */
	public synchronized Map<CouponStatus[], List> getAllCoupons() {
		// The live map, not a copy; CouponRecordUtil.refresh walks it.
		return statusCoupons;
	}

	/** Drops everything cached for the previous city. */
	public synchronized void clearCache() {
		// Purchased coupon lists and running downloads are kept.
		sorts.clear();
		// Screens hold the request lists, so they are emptied rather than replaced.
		for (CouponRequest request : requests.values()) {
			request.addPage(1, new ArrayList(), false);
		}
		brands.clear();
		coupons.clear();
	}
}
