/*
 * Full-screen translucent dialog fragment that lays out share buttons built from id, icon and name
 * arrays stored in its arguments, fades in a tinted backdrop and slides the button panel in from
 * the top or bottom. Clicking the backdrop or a button plays the reverse animations, and the
 * dialog dismisses itself when the slide-out ends. Without per-button listeners, clicks are
 * reported by view id to the host activity, which onAttach requires to implement
 * CustomDialogClickListener. The slide direction is written to saved state so a recreated fragment
 * keeps it.
 */
package cn.briletia.coupon.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import cn.briletia.coupon.R;

public class ShareDialogFragment extends DialogFragment {

	protected LinearLayout mBtnContainerDown;
	protected LinearLayout mBtnContainerUp;
	protected LinearLayout mContainer;
	protected LinearLayout mBtnContainer;

	private OnClickListener[] mListeners;
	private OnClickListener mDefaultListener;
	private CustomDialogClickListener mCallback;
	private static final String IDS = "ids";
	private static final String ICONS = "icons";
	private static final String NAMES = "names";
	private static final String UP = "up";
	/**
	 * True slides the panel in from the top and out to the top; false uses the bottom.
	 */
	private boolean mFragmentUp;

	public static ShareDialogFragment newInstance(boolean isFragmentUp,
			int[] ids, int[] icons, String[] names) {
		return newInstance(isFragmentUp, ids, icons, names, null);
	}

	/**
	 * The three arrays are indexed together and ids.length decides the button count, so icons,
	 * names and any non-null listeners need at least that many entries. Listeners and direction go
	 * into fields, not the arguments bundle.
	 */
	public static ShareDialogFragment newInstance(boolean isFragmentUp,
			int[] ids, int[] icons, String[] names, OnClickListener[] listeners) {
		ShareDialogFragment ins = new ShareDialogFragment();
		Bundle b = new Bundle();
		b.putIntArray(IDS, ids);
		b.putIntArray(ICONS, icons);
		b.putStringArray(NAMES, names);
		ins.setArguments(b);
		ins.setListeners(listeners);
		ins.setFragmentUp(isFragmentUp);
		return ins;
	}
	
	public void setListeners(OnClickListener[] listeners) {
		this.mListeners = listeners;
	}
	
	public void setFragmentUp(boolean fragmentUp) {
		this.mFragmentUp = fragmentUp;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated fragment starts with the field at false, so the saved direction is read back
		// here.
		if (savedInstanceState != null)
			mFragmentUp = savedInstanceState.getBoolean(UP);
		// 透明底，有利于做动画
		this.setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
	}

	private View initElement(LayoutInflater inflater, ViewGroup container) {
		mContainer = (LinearLayout) inflater.inflate(
				R.layout.fragment_share_dialog, container, false);
		mBtnContainerDown = (LinearLayout) mContainer
				.findViewById(R.id.ll_btn_container_down);
		mBtnContainerUp = (LinearLayout) mContainer
				.findViewById(R.id.ll_btn_container_up);
		mBtnContainer = (LinearLayout) mContainer
				.findViewById(R.id.btn_container);
		// Shared by the backdrop and, when no listeners were given, by every button; a backdrop
		// click reports the container's own id to the host.
		mDefaultListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				initExitAnim();
				mCallback.onDialogClick(v.getId());
			}
		};
		// 点击空白处让对话框消失
		mContainer.setOnClickListener(mDefaultListener);
		return mContainer;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initElement(inflater, container);
		// Must follow initElement, since buttons use the default listener and the row containers
		// it creates.
		addButtons();
		initEnterAnim();

		return mContainer;
	}

	protected void addButtons(int[] ids, int[] icons, String[] names,
			OnClickListener[] listeners) {
		addButtons(ids, icons, names, listeners, true);
	}

	protected void addButtons(int[] ids, int[] icons, String[] names,
			OnClickListener[] listeners, boolean isClickDismiss) {
		int num = ids.length;
		ImageAndTextView imageText;
		for (int i = 0; i < num; ++i) {
			imageText = new ImageAndTextView(getActivity());
			imageText.setId(ids[i]);
			imageText.setImageResource(icons[i]);
			imageText.setText(names[i]);
			if (listeners == null) {
				imageText.setOnClickListener(mDefaultListener);
			} else {
				// When dismissing on click, the caller's listener is wrapped so the exit animation
				// starts before it runs.
				if (isClickDismiss) {
					final OnClickListener listener = listeners[i];
					OnClickListener dismissListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							initExitAnim();
							listener.onClick(v);
						}
					};
					imageText.setOnClickListener(dismissListener);
				} else {
					imageText.setOnClickListener(listeners[i]);
				}
			}
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			// The first three buttons fill the lower row and the rest go in the upper row, e.g.
			// five buttons give three down and two up.
			if (i < 3)
				mBtnContainerDown.addView(imageText, param);
			else
				mBtnContainerUp.addView(imageText, param);
		}
	}

	/**
	 * Arguments are set by newInstance; the listeners come from the field, not the bundle.
	 */
	protected void addButtons() {
		Bundle b = getArguments();
		int[] ids = b.getIntArray(IDS);
		int[] icons = b.getIntArray(ICONS);
		String[] names = b.getStringArray(NAMES);
		addButtons(ids, icons, names, mListeners);
	}

	private void initEnterAnim() {
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_in);
		mContainer.setBackgroundResource(R.color.share_dialog_background);
		mContainer.startAnimation(anim);
		// Direction picks the matching slide-in resource, paired with the slide-out chosen in
		// initExitAnim.
		Animation animSlide = AnimationUtils.loadAnimation(getActivity(),
				mFragmentUp? R.anim.slide_in_from_top:R.anim.slide_in_from_bottom);
		mBtnContainer.startAnimation(animSlide);
	}

	private void initExitAnim() {
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_out);
		mContainer.startAnimation(anim);
		Animation animSlide = AnimationUtils.loadAnimation(getActivity(),
				mFragmentUp? R.anim.slide_out_to_top:R.anim.slide_out_to_bottom);
		AnimationListener animListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The dialog closes only after the slide-out finishes; allowing state loss lets
				// this happen even if state was already saved.
				ShareDialogFragment.this.dismissAllowingStateLoss();
			}
		};
		animSlide.setAnimationListener(animListener);
		mBtnContainer.startAnimation(animSlide);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(UP, mFragmentUp);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 为了防止用户使用时忘掉实现接口，采用这样的防范措施
		try {
			// Keeping the host as the callback is what lets the default listener report clicks
			// without a registration call.
			mCallback = (CustomDialogClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CustomDialogClickListener");
		}
	}

	/** 回调接口 所有调用该dialog的需要实现该接口 */
	public interface CustomDialogClickListener {
		/**
		 * Receives the id of the clicked view: a button's id from the ids array, or the backdrop
		 * container's id.
		 */
		public void onDialogClick(int id);
	}
}
