/*
 * Compound price label inflated from price_view, made of a currency sign, integer and decimal
 * parts, a discount label and a free-text field. setPrice and setDiscount each reset the
 * visibility of every part before filling them. The view stays invisible until one of them or
 * resetTextStyle runs.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.coupon.R;

public class PriceView extends LinearLayout{
	private TextView currencyView;
	private TextView integerView;
	private TextView decimalView;
	private TextView discountView;
	private TextView infoView;

	public PriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.price_view, this);
		currencyView = (TextView) findViewById(R.id.currency_text);
		integerView = (TextView) findViewById(R.id.price_text_integer);
		decimalView = (TextView) findViewById(R.id.price_text_decimal);
		discountView = (TextView) findViewById(R.id.price_text_discount);
		infoView = (TextView) findViewById(R.id.price_text_info);
		currencyView.setText("￥");
		discountView.setText("折");
		setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Shows free text in place of the number. The integer part is hidden, and the other parts keep
	 * the visibility the caller set.
	 */
	private void setInfo(String info){
		setVisibility(View.VISIBLE);
		integerView.setVisibility(View.INVISIBLE);
		infoView.setVisibility(View.VISIBLE);
		infoView.setText(info);
	}
	
	/**
	 * Removes horizontal scaling and restores the default sizes: 28 dip for the integer part and
	 * 20 dip for the others.
	 */
	public void resetTextStyle(){
		setVisibility(View.VISIBLE);
		discountView.setTextScaleX(1);
		integerView.setTextScaleX(1);
		decimalView.setTextScaleX(1);
		discountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		integerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
		decimalView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
	}
	
	public void setDiscount(String discount){
		setVisibility(View.VISIBLE);
		integerView.setVisibility(View.VISIBLE);
		decimalView.setVisibility(View.INVISIBLE);
		currencyView.setVisibility(View.INVISIBLE);
		discountView.setVisibility(View.INVISIBLE);
		infoView.setVisibility(View.INVISIBLE);
		// Null or empty input returns right after the reset, leaving the integer part visible with
		// whatever text it already had.
		if(discount == null || discount.length() == 0) return;
		// A leading digit means a number with a one-character suffix. The suffix is dropped and
		// the discount label is shown instead, e.g. 7折 shows 7 and then the label. Any other text
		// goes to setInfo.
		if(Character.isDigit(discount.charAt(0))){
			int index = discount.length();
			integerView.setText(discount.substring(0, index - 1));
			discountView.setVisibility(View.VISIBLE);
		}else{
			setInfo(discount);
		}
	}
	
	public void setPrice(String price){
		setVisibility(View.VISIBLE);
		integerView.setVisibility(View.VISIBLE);
		decimalView.setVisibility(View.VISIBLE);
		currencyView.setVisibility(View.VISIBLE);
		discountView.setVisibility(View.INVISIBLE);
		infoView.setVisibility(View.INVISIBLE);
		// Null or empty input hides the whole view.
		if(price == null || price.equals("")){
			setVisibility(View.INVISIBLE);
		}else{
			setVisibility(View.VISIBLE);
			// A price without a dot gets .00, so 12 becomes 12.00. The integer part keeps the dot,
			// so 12.5 shows 12. and 5.
			int index = price.indexOf(".");
			if(index < 0){
				price = price + ".00";
				index = price.indexOf(".");
			}
			integerView.setText(price.substring(0, index + 1));
			decimalView.setText(price.substring(index + 1));
			currencyView.setVisibility(View.VISIBLE);
		}
	}
	
}
