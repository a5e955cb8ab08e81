/*
 * Keeps the pending orders in memory and mirrors them into preferences under one key, dropping any
 * order older than forty minutes each time the list is read. Every public operation goes through
 * loadOrders, which reads preferences only the first time and after that only filters the
 * in-memory list; saveOrder and removeOrder write the whole filtered list back. Orders are matched
 * by the order ID held in their Alipay or UnionPay info, so an OrderInfo carrying neither can
 * never be found, replaced or removed by ID.
 */
package cn.briletia.coupon.activity.pay;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.briletia.api.model.AlipayInfo;
import cn.briletia.api.model.UnionPayInfo;
import cn.briletia.common.util.PrefsUtils;
import cn.briletia.common.util.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 订单信息记录器。
 */
public class OrderRecorder {
	/**
	 * Shared instance; it keeps the context passed on the first getInstance call.
	 */
	private static OrderRecorder instance;
	private Context context;
	private List orders;

	/**
	 * orders is still null at this point, so loadOrders reads from preferences.
	 */
	public OrderRecorder(Context context) {
		this.context = context;
		orders = loadOrders();
	}

	public static OrderRecorder getInstance(Context context) {
		if (instance == null) {
			instance = new OrderRecorder(context);
		}
		return instance;
	}

	/**
	 * 读取订单列表，如果在内存中订单列表还为空，那么就从本地存储中读取，并只保留未过期的订单。
	 */
	public List loadOrders() {
		// Preferences are read only while nothing is held in memory; later calls filter the list
		// already held.
		if (orders == null) {
			orders = PrefsUtils.getInstance(context).getList(OrderInfo.class, "pre_key_order_recorder");
		}
		// Expired orders are left out and the filtered list replaces the old one, so they leave
		// memory now and leave storage on the next save or remove.
		List valid_orders = new ArrayList();
		if (orders != null) {
			for (Iterator iterator = orders.iterator(); iterator.hasNext();) {
				OrderInfo order = (OrderInfo) iterator.next();
				if (order.isValid()) {
					valid_orders.add(order);
				}
			}
		}

		orders = valid_orders;
		return orders;
	}
	/**
	 * 保存订单信息。
	 * @param order 订单信息。
	 */
	public void saveOrder(OrderInfo order) {
		// The timestamp is refreshed on each save, which restarts the forty-minute validity
		// window.
		order.createTime = TimeUtils.now();
		List orders = loadOrders();
		// Matching uses OrderInfo.equals, that is the order ID, so saving again replaces the old
		// entry and moves it to the end; orders without an ID never match and pile up.
		if (orders.contains(order)) {
			orders.remove(order);
		}
		orders.add(order);
		// The whole list is written back, including the expiry filtering just done by loadOrders.
		PrefsUtils.getInstance(context).putList("pre_key_order_recorder", orders);
	}

	/**
	 * 删除订单。
	 * @param orderId 订单ID。
	 */
	public void removeOrder(String orderId) {
		if (orderId != null) {
			List orders = loadOrders();
			OrderInfo orderRemoved = null;
			// The loop does not stop at the first match, so when IDs repeat the last matching
			// entry is the one removed.
			for (Iterator iterator = orders.iterator(); iterator.hasNext();) {
				OrderInfo order = (OrderInfo) iterator.next();
				if (orderId.equals(order.getOrderId())) {
					orderRemoved = order;
				}
			}
			// With no match orderRemoved is null and nothing is removed, but the list is still
			// written back.
			orders.remove(orderRemoved);
			PrefsUtils.getInstance(this.context).putList("pre_key_order_recorder", orders);
		}
	}

	/**
	 * 查找订单信息。
	 * @param orderId 订单ID。
	 * @return 订单信息。
	 */
	public OrderInfo findOrder(String orderId) {
		if (orderId != null) {
			Iterator iterator = loadOrders().iterator();
			OrderInfo order;
			// Returns the first order whose ID equals orderId, or null once the iterator runs out.
			do {
				if (!iterator.hasNext())
					return null;
				order = (OrderInfo) iterator.next();
			} while (!orderId.equals(order.getOrderId()));
			return order;
		}
		return null;
	}
	/**
	 * 记录的订单信息。
	 */
	public static class OrderInfo implements Parcelable {
		/**
		 * Values for payType; 0 means none chosen.
		 */
		public static final int PAYTYPE_ALIPAY = 1;
		public static final int PAYTYPE_UNION_PAY = 2;

		/** 优惠券ID. */
		int couponId;
		/** 优惠券名称。 */
		String couponName;
		/** 品牌ID。 */
		int brandId;
		/** 单价。 */
		double price;
		/** 购买数量。 */
		public int quantity;
		/**
		 * Set by OrderActivity from the logged-in user's name, or to a not-logged-in label.
		 */
		public String brandName;
		/** 描述。 */
		String description;
		/** 图片链接。 */
		public String imageUrl;
		/** 注意事项。 */
		String notice;
		/** 支付渠道。 */
		public int payType = 0;
		/** 支付宝信息。 */
		public AlipayInfo alipayInfo;
		/** 银联支付信息。 */
		public UnionPayInfo unionpayInfo;
		/** 创建时间。 */
		public long createTime;

		/**
		 * Rebuilds instances from a parcel; it must read the fields in the order writeToParcel
		 * writes them.
		 */
		public static final Parcelable.Creator CREATOR = new OrderInfoCreator();

		public String getCouponName() {
			return couponName;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public void setIds(int couponId, int brandId) {
			this.couponId = couponId;
			this.brandId = brandId;
		}

		public void setCouponName(String couponName) {
			this.couponName = couponName;
		}

		public int getCouponId() {
			return couponId;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getBrandId() {
			return brandId;
		}

		public double getPrice() {
			return price;
		}

		public int describeContents() {
			return 0;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * Two orders are equal only when this one has a non-null order ID equal to the other's;
		 * with a null ID, equals is false even against itself.
		 */
		public boolean equals(Object obj) {
			boolean orderEquals = false;
			if ((obj instanceof OrderInfo)) {
				String thisOrderId = getOrderId();
				String thatOrderId = ((OrderInfo) obj).getOrderId();
				if (thisOrderId != null) {
					orderEquals = thisOrderId.equals(thatOrderId);
				}
			}
			return orderEquals;
		}

		public String getNotice() {
			return notice;
		}

		/**
		 * 获取订单ID。
		 * @return 订单ID。
		 */
		public String getOrderId() {
			// The Alipay info wins when both are present; with neither, the order has no ID.
			if (alipayInfo != null) {
				return alipayInfo.getOrderId();
			} else if (unionpayInfo != null) {
				return unionpayInfo.getOrderId();
			} else {
				return null;
			}
		}

		/**
		 * 订单有效期。
		 * @return 有效期。
		 */
		public long getValidDuration() {
			// Forty minutes: 40 × 60 × 1000 = 2,400,000 ms.
			return 40 * 60 * 1000;
		}
		public boolean isValid() {
			long passed = TimeUtils.now() - this.createTime;
			// A createTime in the future (negative elapsed time) also counts as invalid, as does
			// exactly 2,400,000 ms or more.
			return (passed >= 0L) && (passed < getValidDuration());
		}
		public boolean hasPayType() {
			return payType != 0;
		}

		public double getTotal() {
			// E.g. price 12.5 × quantity 3 = 37.5.
			return getPrice() * quantity;
		}

		/**
		 * Field order here is the wire format that CREATOR has to mirror; the payment infos go in
		 * as Serializable.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(couponName);
			dest.writeInt(couponId);
			dest.writeInt(brandId);
			dest.writeDouble(price);
			dest.writeInt(quantity);
			dest.writeString(brandName);
			dest.writeString(description);
			dest.writeString(imageUrl);
			dest.writeString(notice);
			dest.writeInt(payType);
			dest.writeSerializable(alipayInfo);
			dest.writeSerializable(unionpayInfo);
			dest.writeLong(createTime);
		}

	}

}
