/*
 * Base screen class handling layout, title bar and back navigation.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.briletia.coupon.R;
import cn.briletia.coupon.widget.TitleBarView;

/**
 * Base of every screen: sets the layout from the layout hook, finds the title bar (a TitleBarView
 * with id "title", if the layout has one), wires its buttons and the "back" view, then calls
 * initViews().
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected TitleBarView titleBar;

	/**
	 * Implemented by MainActivity's tabs that reload when the selected city changes (named
	 * MainActivity.RefreshFragment; declared here because javac reports a cycle between MainActivity
	 * and SettingFragment when SettingFragment names it through MainActivity).
	 */
	public interface RefreshFragment {
		void refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, otherwise the findViewById calls below return null.
		setContentView();
		View title = findViewById(R.id.title_bar);
		// The title bar is used only if the view with id title_bar is a TitleBarView; otherwise
		// titleBar stays null and title clicks are ignored.
		if (title instanceof TitleBarView) {
			titleBar = (TitleBarView) title;
			titleBar.setButtonOnClickListener(this);
		}
		View back = findViewById(R.id.back);
		if (back != null) {
			back.setOnClickListener(this);
		}
		// initViews runs last, after the layout, title bar and back view are ready, so subclasses
		// can look up their views there.
		initViews();
	}

	/** Sets the layout of the first non-zero layout hook; 0 leaves it to the subclass. */
	protected void setContentView() {
		int id = getLayoutId();
		if (id == 0) {
			id = getLayoutResId();
		}
		if (id == 0) {
			id = layoutId();
		}
		if (id != 0) {
			setContentView(id);
		}
	}

	protected int getLayoutId() {
		return 0;
	}

	protected int getLayoutResId() {
		return 0;
	}

	protected int layoutId() {
		return 0;
	}

	protected void initViews() {
	}

	@Override
	public void onClick(View v) {
		// Title buttons are checked before the back id, so a left button that also has id back
		// takes the left action.
		if (v == null) {
			return;
		}
		if (titleBar != null && v == titleBar.getLeftButton()) {
			onTitleLeftAction();
		} else if (titleBar != null && v == titleBar.getRightButton()) {
			onTitleRightAction();
		} else if (v.getId() == R.id.back) {
			onBackPressed();
		}
	}

	/**
	 * By default the left title button behaves like the system back key.
	 */
	protected void onTitleLeftAction() {
		onBackPressed();
	}

	/**
	 * Subclasses usually override onRightButtonClick; the right button does nothing by default.
	 */
	protected void onTitleRightAction() {
		onRightButtonClick();
	}

	protected void onRightButtonClick() {
	}

	/**
	 * Used for back views not found by id back in onCreate; a null view is skipped.
	 */
	protected void bindBackButton(View view) {
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Without a title bar only the window title changes.
		if (titleBar != null) {
			titleBar.setTitleText(title);
		}
	}

	/** Takes a string or, as DiscipleRankActivity passes, a drawable shown in the title image. */
	@Override
	public void setTitle(int titleId) {
		if ("drawable".equals(getResources().getResourceTypeName(titleId))) {
			View image = findViewById(R.id.title_image);
			// A layout without title_image ignores a drawable title id.
			if (image != null) {
				image.setBackgroundResource(titleId);
				image.setVisibility(View.VISIBLE);
			}
		} else {
			setTitle(getText(titleId));
		}
	}
}
