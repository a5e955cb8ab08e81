/*
 * Base activity that wraps each screen in a shared frame with a title bar and a body container.
 * onCreate builds the frame before the parent's onCreate runs. The inherited no-argument
 * setContentView hook is emptied, so the frame set in initContainer stays as the content. The
 * subclass layout from getLayout goes into the body, and findViewById looks there before searching
 * the whole window. Helpers set the title, append right or left title buttons, replace the left or
 * centre title views and clear the right buttons.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.widget.FontTextView;

public abstract class BaseFrameActivity extends BaseActivity {

    protected ViewGroup mTitleContainer;
    protected ViewGroup mTilteCenterContainer;
    protected RelativeLayout mTitleButtonContainer;
    protected ViewGroup mTitleLeftButtonContainer;
    protected ViewGroup mTitleLeftContainer;
    protected ViewGroup mWholeContainer;
    protected ViewGroup mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The frame and body exist before super.onCreate, so they are in place by the time it
        // returns to subclass code.
        initContainer();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
    }

    private void initContainer() {
        // A subclass can return another frame from getFrameActivityLayout, but that frame needs
        // the same ids or these fields become null. mView is still null here, so each lookup goes
        // to the window.
        View frameView = getLayoutInflater().inflate(getFrameActivityLayout(), null);
        setContentView(frameView);

        mTitleButtonContainer = (RelativeLayout) findViewById(R.id.title_button_container);
        mTitleContainer = (ViewGroup) findViewById(R.id.title_container);
        mWholeContainer = (ViewGroup) findViewById(R.id.whole_container);
        mTitleLeftContainer = (ViewGroup) findViewById(R.id.title_left_container);
        mTilteCenterContainer = (ViewGroup) findViewById(R.id.container_top_center);
        mTitleLeftButtonContainer = (ViewGroup) findViewById(R.id.title_left_button_container);
        mContainer = (ViewGroup) findViewById(R.id.container);
        int layoutId = getLayout();

        if (layoutId != 0) {
            // With a non-null root, inflate attaches the body and returns the root, so mView is
            // mContainer itself rather than the body's top view.
            mView = getLayoutInflater().inflate(layoutId, mContainer);
        }
    }

    /**
     * Equals mContainer after initContainer when getLayout is non-zero; otherwise it stays null.
     */
    private View mView;

    protected abstract int getLayout();


    /**
     * Body first, then window: an id present in both the body and the title bar resolves to the
     * body's view.
     */
    @Override
    public View findViewById(int id) {
        View res;
        if (mView == null) {
            res = super.findViewById(id);
        } else {
            res = mView.findViewById(id);
            if (res == null) {
                res = super.findViewById(id);
            }
        }
        return res;
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleOnly(title);
    }

    /**
     * Shows the bar in every case. It returns the title view only when the view exists and the
     * title is non-null; a null title leaves the old text and returns null.
     */
    protected TextView setTitleOnly(CharSequence title) {
        mTitleContainer.setVisibility(View.VISIBLE);
        FontTextView titleText = (FontTextView) mTitleContainer.findViewById(R.id.title);
        if (titleText != null && title != null) {
            titleText.setTextWithLimit(title);
        } else {
            titleText = null;
        }
        return titleText;
    }


    /**
     * The icon is applied only when positive. The id is set here, before the view overload, so
     * later buttons can be placed relative to this one.
     */
    protected View addTitleButton(int id, int icon) {
        ImageView btn;
        btn = (ImageView) getLayoutInflater().inflate(R.layout.simple_imageview, null);
        btn.setId(id);
        if (icon > 0) {
            btn.setImageResource(icon);
        }
        return addTitleButton(id, btn);
    }

    /**
     * This overload does not apply id to the view; RIGHT_OF uses the last child's existing id. The
     * first button gets no rule, and each later one gets the padding_size_small_18dp left margin.
     * The activity becomes the click listener, so taps reach its onClick.
     */
    protected View addTitleButton(int id, View view) {
        View lastBtn = null;
        int childCount = mTitleButtonContainer.getChildCount();
        if (childCount > 0) {
            lastBtn = mTitleButtonContainer.getChildAt(childCount - 1);
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (lastBtn != null) {
            param.addRule(RelativeLayout.RIGHT_OF, lastBtn.getId());
            param.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_size_small_18dp);
        }
        mTitleButtonContainer.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_size_small_18dp), 0, 0, 0);
        mTitleButtonContainer.addView(view, param);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Left-row version of the chaining. It uses the same 18dp dimension, sets the icon even when 0
     * and attaches no listener.
     */
    protected View addTitleLeftButton(int id, int icon) {
        ImageView btn;
        btn = (ImageView) getLayoutInflater().inflate(R.layout.simple_imageview, null);
        btn.setId(id);
        btn.setImageResource(icon);
        View lastBtn = null;
        int childCount = mTitleLeftButtonContainer.getChildCount();
        if (childCount > 0) {
            lastBtn = mTitleLeftButtonContainer.getChildAt(childCount - 1);
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (lastBtn != null) {
            param.addRule(RelativeLayout.RIGHT_OF, lastBtn.getId());
            param.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_size_small_18dp);
        }
        mTitleLeftButtonContainer.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_size_small_18dp), 0, 0, 0);
        mTitleLeftButtonContainer.addView(btn, param);
        return btn;
    }

    protected void addViewToTitleLeft(View view) {
        if(mTitleLeftContainer != null && view != null) {
            mTitleLeftContainer.removeAllViews();
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTitleLeftContainer.addView(view, param);
            mTitleLeftContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After clearing, the next added button becomes the first in the row and gets no RIGHT_OF
     * rule.
     */
    protected void removeAllTitleButton() {
        if (mTitleButtonContainer != null) {
            mTitleButtonContainer.removeAllViews();
        }
    }

    protected int getFrameActivityLayout() {
        return R.layout.activity_base_frame;
    }

    /**
     * Replaces all current content of the centre title area with this view.
     */
    protected void setCustomTitle(View view) {
        mTilteCenterContainer.removeAllViews();
        mTilteCenterContainer.addView(view);
    }

    /**
     * Inflated without a parent, so the root's XML layout params are not applied.
     */
    protected void setCustomTitle(int layoutId){
        View titleView = getLayoutInflater().inflate(layoutId, null);
        if (titleView != null){
            setCustomTitle(titleView);
        }
    }


}
