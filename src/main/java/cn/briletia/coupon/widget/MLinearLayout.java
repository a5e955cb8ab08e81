package cn.briletia.coupon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Pressing this layout never passes the pressed state down to its children.
 */
public class MLinearLayout extends LinearLayout{

	public MLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void dispatchSetPressed(boolean pressed) {
     // Prevent this linear layout from setting the pressed state of its children
    }

}
