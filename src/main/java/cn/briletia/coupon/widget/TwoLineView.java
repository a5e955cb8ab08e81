/*
 * A row with an icon, a title, a content text and a frame slot, inflated from two_line_view and
 * configured from TwoLineView attributes, with two_line_view_style as the default style attribute.
 * After construction, any view added to it goes into the frame, which holds at most one child;
 * this includes children written inside it in XML. On every layout it checks whether an ancestor
 * is a ListView. Inside one, its children stop copying its pressed and focus states. Elsewhere
 * they copy them, and the row itself becomes focusable and clickable.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.coupon.R;

public class TwoLineView extends RelativeLayout {
	
	private TextView titleView;
	private TextView contentText;
	private ImageView iconView;
	private FrameLayout frameLayout;
	/**
	 * False while the constructor inflates the layout, so those children are added normally. Set
	 * true at the end, after which addView redirects to setFrame.
	 */
	private boolean initialized = false;

	private boolean inListView;
	
	public TwoLineView(Context context) {
		this(context, null);
	}

	public TwoLineView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.two_line_view_style);
	}
	
	public TwoLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.two_line_view, this);
		bindViews();
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TwoLineView, defStyle, 0);
		String content = array.getString(R.styleable.TwoLineView_tlv_2_content);
		String title = array.getString(R.styleable.TwoLineView_tlv_1_title);
		int icon = array.getResourceId(R.styleable.TwoLineView_tlv_0_icon, 0);
		// The scale type defaults to index 5, which the scaleTypes table maps to CENTER.
		int scaleType = array.getInt(R.styleable.TwoLineView_tlv_4_scale_type, 5);
		int iconBackground = array.getResourceId(R.styleable.TwoLineView_tlv_3_icon_background, 0);
		
		int titleStyle = array.getResourceId(R.styleable.TwoLineView_tlv_5_title_style, 0);
		int contentStyle = array.getResourceId(R.styleable.TwoLineView_tlv_6_content_style, 0);
		
		titleView.setTextAppearance(context, titleStyle);
		contentText.setTextAppearance(context, contentStyle);
		
		setContent(content);
		setTitle(title);
		setIcon(icon);
		setIconScaleType(scaleType);
		setIconBackground(iconBackground);
		array.recycle();
		initialized = true;
	}
	
	/**
	 * 在ListView中时子view不复制父view的状态；否则子view复制父view的focused, selected, pressed等状态，
	 * 并且该view可获得焦点、可点击
	 */
	private void updateDuplicateState(){
		// Walks the parent chain up to the root and stops at the first ListView found.
		inListView = false;
		ViewParent parent = this;
		while((parent = parent.getParent()) != null){
			if(parent instanceof ListView){
				inListView = true;
				break;
			}
		}
		if(inListView){
			setDuplicateStateRecursive(this, false);
		}else{
			setDuplicateStateRecursive(this, true);
			setFocusable(true);
			setClickable(true);
		}
	}
	
	private void setDuplicateStateRecursive(View view, boolean enabled){
		// The row itself is skipped, so only its descendants, at any depth, start or stop copying
		// its state.
		if(view != this)
			view.setDuplicateParentStateEnabled(enabled);
		if(view instanceof ViewGroup){
			ViewGroup group = (ViewGroup)view;
			for(int i = 0; i < group.getChildCount(); i++){
				setDuplicateStateRecursive(group.getChildAt(i), enabled);
			}
		}
	}
	
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.title);
		contentText = (TextView) findViewById(R.id.detail_content);
		iconView = (ImageView) findViewById(R.id.icon);
		frameLayout = (FrameLayout) findViewById(R.id.frame);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if(!initialized)
			super.addView(child, index, params);
		else
			//this view can be seen as a view group for convenience.
			setFrame(child);
	}
		
	public TextView getContentView() {
		return contentText;
	}
		
	public View getFrameView() {
		return frameLayout.getChildCount() == 0 ? null : frameLayout.getChildAt(0);
	}
	
	public TextView getTitleView() {
		return titleView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs before each layout pass, so the state flags follow the view if it moves into or out
		// of a ListView.
		updateDuplicateState();
		super.onLayout(changed, l, t, r, b);
	}

	public void setContent(String text) {
		contentText.setText(text);
	}
	
	public void setContentTextColor(int color) {
		contentText.setTextColor(color);
	}
	
	public void setFrame(View view) {
		// A second child is refused with a RuntimeException. getFrameView returns the single
		// child, or null when the frame is empty.
		if (frameLayout.getChildCount() == 1) {
			throw new RuntimeException("frame can only has one child");
		}
		frameLayout.addView(view);
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
	}

	public void setIconBackground(int resId) {
		iconView.setBackgroundResource(resId);
	}
	
	/**
	 * Indexed by the scale_type attribute value, e.g. 6 selects CENTER_CROP.
	 */
	private static final ImageView.ScaleType scaleTypes[] = {
		ImageView.ScaleType.MATRIX, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END, 
		ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE
	};

	public void setIconScaleType(int scaleType) {
		// Negative values leave the current scale type unchanged.
		if(scaleType >= 0)
			iconView.setScaleType(scaleTypes[scaleType]);
	}
	
	public void setTitle(String text) {
		titleView.setText(text);
	}
}
