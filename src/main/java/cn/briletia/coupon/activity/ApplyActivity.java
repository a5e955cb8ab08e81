/*
 * Shows the apply layout inside the base frame and closes the screen when the continue button is
 * tapped.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.briletia.coupon.R;

public class ApplyActivity extends BaseFrameActivity{

    private Button mBtnContinue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnContinue = (Button)findViewById(R.id.btn_continue);
        // The activity itself is the listener. onClick finishes on this button's id and passes
        // every other id to the inherited handler.
        mBtnContinue.setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_apply;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_continue:
                finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
