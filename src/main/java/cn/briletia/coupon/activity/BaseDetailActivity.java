/*
 * Base detail screen that exposes BaseActivity's title bar as titleBarView and provides empty
 * statistics and reload hooks for subclasses to override.
 */
package cn.briletia.coupon.activity;

import cn.briletia.coupon.widget.TitleBarView;

/**
 * Older-generation detail screen (coupon pages and their footer bar). It keeps the title bar under
 * the second name its subclasses use and offers their statistics and reload hooks.
 */
public abstract class BaseDetailActivity extends BaseActivity {
	protected TitleBarView titleBarView;

	@Override
	protected void initViews() {
		super.initViews();
		// Copied after super.initViews, where BaseActivity has already looked up the title bar;
		// stays null when the layout has none.
		titleBarView = titleBar;
	}

	/** The JSON string logged with the page view; none by default. */
	protected String getStatParams() {
		return null;
	}

	/** Reloads the shown coupons; nothing to reload by default. */
	protected void reload() {
	}
}
