/*
 * The screen shown after a booking succeeds. It sets its title, and its done button simply closes
 * it.
 */
package cn.briletia.coupon.activity.fantong;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.BaseActivity;

public class FantongSuccessActivity extends BaseActivity {

	private Button doneButton;

	@Override
	protected void initViews() {
		super.initViews();

		doneButton = (Button) findViewById(R.id.done_button);
		// The done button shares the activity's onClick, which calls finish for it.
		doneButton.setOnClickListener(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fantong_success;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == doneButton) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar.setTitleText("预订成功");
	}
}
