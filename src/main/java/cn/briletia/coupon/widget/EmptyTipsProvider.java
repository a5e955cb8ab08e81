/*
 * Lets a screen word its own empty-list tips on a TipsView for a given code.
 */
package cn.briletia.coupon.widget;

/** A list screen that words its own empty tips. */
public interface EmptyTipsProvider {
	void configureEmptyTips(int code, TipsView tipsView);
}
