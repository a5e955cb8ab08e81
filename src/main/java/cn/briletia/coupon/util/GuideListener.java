/*
 * Implemented by the screen that shows the guide; true means show, false means hide.
 */
package cn.briletia.coupon.util;

/**
 * Told by DeviceCapabilities when the coupon guide should show (the phone is held up to the shop's
 * receiver) or hide again.
 */
public interface GuideListener {
	void onGuide(boolean show);
}
