/*
 * Asked by the footer bar for the current order each time a purchase starts.
 */
package cn.briletia.coupon.widget;

import cn.briletia.coupon.activity.pay.OrderRecorder;

/**
 * Gives the footer bar the order to start when "购买" is pressed.
 */
public interface OnGetOrderInfoListener {
	OrderRecorder.OrderInfo getOrderInfo();
}
