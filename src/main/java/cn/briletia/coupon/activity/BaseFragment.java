/*
 * Base for fragments that sit in a shared frame with a title bar. onCreateView inflates the frame
 * and fills its ViewStub with the subclass layout from getLayout. It then caches the title
 * containers and calls initElement, so subclasses should look up views there or later.
 * findViewById searches only the inflated frame and needs mView set by onCreateView first. Helpers
 * set title text or an icon, append buttons to the right or left rows in order, or replace the
 * left-side view. onClick calls the host activity's onBackPressed for the back id and ignores
 * other ids.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.coupon.R;
import cn.briletia.coupon.widget.FontTextView;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private TextView mTitle;
    protected RelativeLayout mTitleButtonContainer;
    protected ViewGroup mTitleContainer;
    protected ViewGroup mTitleLeftContainer;

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            switch (id) {
                case R.id.back:
                    getActivity().onBackPressed();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied
        // against the fragment's container.
        mView = inflater.inflate(R.layout.fragment_base, null);

        // A subclass can override showTitle to return false and hide the bar.
        findViewById(R.id.title_container).setVisibility(showTitle() ? View.VISIBLE : View.GONE);

        ViewStub vs = (ViewStub) mView.findViewById(R.id.container);
        // A getLayout of 0 leaves the stub uninflated, giving a frame with an empty body.
        if (getLayout() != 0) {
            vs.setLayoutResource(getLayout());
            vs.inflate();
        }

        mTitleContainer = (ViewGroup) findViewById(R.id.title_container);
        mTitleButtonContainer = (RelativeLayout) findViewById(R.id.title_button_container);
        mTitleLeftContainer = (ViewGroup) findViewById(R.id.title_left_container);

        mTitleLeftButtonContainer = (ViewGroup) findViewById(R.id.title_left_button_container);

        // Called last, once all containers are cached, so overrides can use the title helpers.
        initElement();
        return mView;
    }

    protected void initElement() {
    }

    protected void initTask() {
    }

    protected View findViewById(int id) {
        return mView.findViewById(id);
    }

    public boolean showTitle() {
        return true;
    }

    /**
     * Looks the title view up on each call. The text changes only when StringUtils.isEmpty reports
     * the argument as non-empty; otherwise the previous text stays.
     */
    public void setTitle(String tilte) {
        mTitle = (TextView) findViewById(R.id.title);
        if (!StringUtils.isEmpty(tilte)) {
            mTitle.setText("" + tilte);
        }
    }

    /**
     * Passes a null title, so the text view is hidden and only the icon can show.
     */
    public void setTitle(int icon) {
        setTitle(null, icon);
    }

    /**
     * Shows the bar and handles text and image separately. Text is shown only when both the view
     * and the title are present, and the image only when icon > 0. For example, setTitle("Home",
     * 0) shows the text and hides the image.
     */
    protected void setTitle(CharSequence title, int icon) {
        mTitleContainer.setVisibility(View.VISIBLE);
        FontTextView titleText = (FontTextView) mTitleContainer.findViewById(R.id.title);
        ImageView titleImage = (ImageView) mTitleContainer.findViewById(R.id.title_image);
        if (titleText != null && title != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setTextWithLimit(title);
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (icon > 0) {
            titleImage.setVisibility(View.VISIBLE);
            titleImage.setBackgroundResource(icon);
        }  else {
            titleImage.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is applied only when positive, so 0 yields an empty ImageView that is still
     * appended.
     */
    protected View addTitleButton(int id, int icon) {
        ImageView btn;
        btn = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.simple_imageview, null);
        btn.setId(id);
        if (icon > 0) {
            btn.setImageResource(icon);
        }
        return addTitleButton(id, btn);
    }

    /**
     * The first button gets no rule, and each later one is placed RIGHT_OF the current last child
     * with the padding_size_small_18dp left margin. The id is set before adding so that the next
     * call's rule can refer to it, which needs distinct ids. Padding is reset on every call, and
     * no click listener is attached here.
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
        view.setId(id);
        mTitleButtonContainer.addView(view, param);
        return view;
    }

    /**
     * Same chaining in the left row, but with the padding_size_small_5dp dimension. The icon is
     * set even when it is 0, and the caller must add any listener.
     */
    protected View addTitleLeftButton(int id, int icon) {
        ImageView btn;
        btn = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.simple_imageview, null);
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
            param.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_size_small_5dp);
        }
        mTitleLeftButtonContainer.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_size_small_5dp), 0, 0, 0);
        mTitleLeftButtonContainer.addView(btn, param);
        return btn;
    }

    /**
     * Replaces everything in the left container with this one view, centred. A null container or a
     * null view changes nothing.
     */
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
     * Root of the inflated frame; it stays null until onCreateView runs.
     */
    protected View mView;

    /**
     * Return 0 to leave the body empty.
     */
    protected abstract int getLayout();

    /**
     * Filled in onCreateView; addTitleLeftButton needs it set.
     */
    protected ViewGroup mTitleLeftButtonContainer;
}
