/*
 * Title bar inflated from title_bar_view with a left button, a right button and a title text. All
 * three are configured from TitleBarStyle attributes, with title_bar_style as the default style
 * attribute. A button is shown when it has a background resource or text, and made invisible
 * otherwise so it keeps its space. The title is removed from layout when it has no text. After
 * measuring, the narrower button gets a margin so both take the same width. The public setters
 * change content and make the affected part visible again.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.coupon.R;

public class TitleBarView extends RelativeLayout {

	private Button leftButton, rightButton;
	private TextView titleView;
	/**
	 * Resource id last set for each button's background, or 0 when none. hasRightButtonState reads
	 * the right one.
	 */
	private int leftBackgroundRes;
	private int rightBackgroundRes;

	public TitleBarView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.title_bar_style);
	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.title_bar_view, this);
		leftButton = (Button) findViewById(R.id.left_button);
		rightButton = (Button) findViewById(R.id.right_button);
		titleView = (TextView) findViewById(R.id.title);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.TitleBarStyle, defStyle, 0);

		leftBackgroundRes = array.getResourceId(R.styleable.TitleBarStyle_tbs_0_left_background, 0);
		rightBackgroundRes = array.getResourceId(R.styleable.TitleBarStyle_tbs_1_right_background, 0);
		
		// Right-button icon resources; 0 means not set.
		int rightIcon_left = array.getResourceId(R.styleable.TitleBarStyle_tbs_7_right_icon_left, 0);
		int rightIcon_right = array.getResourceId(R.styleable.TitleBarStyle_tbs_8_right_icon_right, 0);

		String leftText = array.getString(R.styleable.TitleBarStyle_tbs_2_left_text);
		String rightText = array.getString(R.styleable.TitleBarStyle_tbs_3_right_text);
		String titleText = array.getString(R.styleable.TitleBarStyle_tbs_4_title);
		
		// Dimensions come back in pixels, which is why they are applied later with
		// COMPLEX_UNIT_PX. 0 keeps the size from the layout.
		float leftTextSize = array.getDimensionPixelSize(R.styleable.TitleBarStyle_tbs_5_left_text_size, 0);
		float rightTextSize = array.getDimensionPixelSize(R.styleable.TitleBarStyle_tbs_6_right_text_size, 0);
		array.recycle();
		
		// setLeftButtonBackground also makes the button visible. With a resource id of 0 it keeps
		// the background from the layout.
		if( leftBackgroundRes > 0 || StringUtils.hasText(leftText)){
			setLeftButtonBackground(leftBackgroundRes);
			if(StringUtils.hasText(leftText))
				leftButton.setText(leftText);
		}else
			leftButton.setVisibility(View.INVISIBLE);
		
		if (rightBackgroundRes > 0 || StringUtils.hasText(rightText)) {

			setRightButtonBackground(rightBackgroundRes);
			if(StringUtils.hasText(rightText))
				rightButton.setText(rightText);
			// When both icons are set they go on in one call. Otherwise only the side that is set
			// is applied.
			if(rightIcon_left > 0 && rightIcon_right > 0){
				rightButton.setCompoundDrawablesWithIntrinsicBounds(rightIcon_left, 
						0, rightIcon_right, 0);
			}else if(rightIcon_left > 0){
				setRightButtonDrawableLeft(rightIcon_left);
			}else if(rightIcon_right > 0){
				setRightButtonDrawableRight(rightIcon_right);
			}
			
		} else {
			rightButton.setVisibility(View.INVISIBLE);
		}
		if (StringUtils.hasText(titleText)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(titleText);
		}else
			titleView.setVisibility(View.GONE);
		
		if(leftTextSize > 0)
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
		if(rightTextSize > 0)
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
	}

	public boolean hasRightButtonState(){
		// True only when the right background is the red button selector and the right button
		// shows the text 口袋.
		if(rightBackgroundRes == R.drawable.selector_button_red && rightButton.getText().equals("口袋")){
			return  true;
		}else{
			return  false;
		}
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//make width of left button and right button to be the same
		MarginLayoutParams leftLp = (MarginLayoutParams) leftButton.getLayoutParams();
		MarginLayoutParams rightLp = (MarginLayoutParams) rightButton.getLayoutParams();
		if(leftLp.rightMargin == 0){
			int leftWidth = leftButton.getMeasuredWidth();
			int rightWidth = rightButton.getMeasuredWidth();
			int gap = Math.max(leftWidth, rightWidth);
			leftLp.rightMargin = gap - leftWidth;
			rightLp.leftMargin = gap - rightWidth;
		}
	}

	/**
	 * 设置buttons点击事件
	 */
	public void setButtonOnClickListener(OnClickListener listener) {
		// One listener serves both buttons, so it has to tell them apart by the view it receives.
		if (leftButton != null)
			leftButton.setOnClickListener(listener);
		if (rightButton != null)
			rightButton.setOnClickListener(listener);
	}

	public void setLeftButtonBackground(int resId) {
		leftBackgroundRes = resId;
		leftButton.setVisibility(View.VISIBLE);
		//set background only when resId is bigger than 0,
		//then the background of xml attribute will be still effective.
		if(resId > 0)
			leftButton.setBackgroundResource(resId);
	}

	public void setLeftButtonText(CharSequence text) {
		leftButton.setText(text);
		leftButton.setVisibility(View.VISIBLE);
	}
	
	public void setOnClickListenerLeft(OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

	public void setOnClickListenerRight(OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}

	public void setRightButtonBackground(int resId) {
		rightBackgroundRes = resId;
		rightButton.setVisibility(View.VISIBLE);
		//set background only when resId is bigger than 0,
		//then the background of xml attribute will be still effective.
		if(resId > 0)
			rightButton.setBackgroundResource(resId);
	}

	/**
	 * Each call replaces all four compound drawables, clearing any icon on the other side.
	 */
	public void setRightButtonDrawableLeft(int resId) {
		rightButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public void setRightButtonDrawableRight(int resId) {
		rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
	}

	public void setRightButtonText(CharSequence text) {
		rightButton.setText(text);
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Setting text also shows the title, which the constructor hides when no title attribute is
	 * given.
	 */
	public void setTitleText(CharSequence text) {
		titleView.setText(text);
		titleView.setVisibility(View.VISIBLE);
	}
}
