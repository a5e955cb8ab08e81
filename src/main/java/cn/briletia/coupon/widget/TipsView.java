/*
 * A row holding a content text and a tips text, inflated from tips_view with 20 dip horizontal
 * padding. Both texts start from the tips_content_text and tips_text attributes. All click
 * handling, through a listener or an Intent, is attached to the tips text, never to the container.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.common.util.DisplayUtils;
import cn.briletia.coupon.R;

public class TipsView extends LinearLayout{
	Context context;
	private TextView contentText;
	private TextView tipsText;
	
	public TipsView(Context context) {
		this(context, null);
	}
	
	public TipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tips_view, this);
		contentText = (TextView) findViewById(R.id.tips_content);
		tipsText = (TextView) findViewById(R.id.tips_link);
		int padding = DisplayUtils.dipToPx(context,20);
		setPadding(padding, 0, padding, 0);
		
		TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.TipsView, 0, 0);
		
		String tips = array.getString(R.styleable.TipsView_tips_text);
		String content = array.getString(R.styleable.TipsView_tips_content_text);
		// A missing attribute gives null, which the setters turn into empty text.
		setContent(content);
		setTips(tips);
		array.recycle();
	}
	
	public String getContent(){
		return contentText.getText().toString();
	}
	
	public View getContentView(){
		return contentText;
	}
	
	public String getTips(){
		return tipsText.getText().toString();
	}
	
	public View getTipsView(){
		return tipsText;
	}
	
	public void setContent(String content){
		contentText.setText(content == null ? "" : content);
	}
	
	/**
	 * Replaces any listener on the tips text with an IntentClickListener built from this view and
	 * the intent.
	 */
	public void setOnClickIntent(Intent intent){
		tipsText.setOnClickListener(new IntentClickListener(this, intent));
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener){
		tipsText.setOnClickListener(listener);
	}
	
	public void setTips(String tips){
		tipsText.setText(tips == null ? "" : tips);
	}
}
