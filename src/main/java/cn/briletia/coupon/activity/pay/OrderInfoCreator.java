/*
 * Rebuilds an OrderRecorder.OrderInfo from a Parcel for the Parcelable machinery.
 */
package cn.briletia.coupon.activity.pay;

import android.os.Parcel;
import android.os.Parcelable;

import cn.briletia.api.model.AlipayInfo;
import cn.briletia.api.model.UnionPayInfo;

/** Reads an OrderInfo in the order writeToParcel writes it. */
class OrderInfoCreator implements Parcelable.Creator {

	public Object createFromParcel(Parcel in) {
		// Reads must follow the exact order and types used by writeToParcel. Moving or adding a
		// field on only one side shifts every later read, up to createTime, which is read last as
		// a long.
		OrderRecorder.OrderInfo o = new OrderRecorder.OrderInfo();
		o.couponName = in.readString();
		o.couponId = in.readInt();
		o.brandId = in.readInt();
		o.price = in.readDouble();
		o.quantity = in.readInt();
		o.brandName = in.readString();
		o.description = in.readString();
		o.imageUrl = in.readString();
		o.notice = in.readString();
		o.payType = in.readInt();
		o.alipayInfo = (AlipayInfo) in.readSerializable();
		o.unionpayInfo = (UnionPayInfo) in.readSerializable();
		o.createTime = in.readLong();
		return o;
	}

	public Object[] newArray(int size) {
		// Typed as OrderInfo so that arrays created by the framework hold these objects.
		return new OrderRecorder.OrderInfo[size];
	}
}
