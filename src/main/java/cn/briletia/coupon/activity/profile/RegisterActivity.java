/*
 * Has no screen of its own: creating it dials the hotline string and finishes at once, so the user
 * comes back to where they were.
 */
package cn.briletia.coupon.activity.profile;

import android.app.Activity;
import android.os.Bundle;

import cn.briletia.common.util.PhoneUtils;
import cn.briletia.coupon.R;

/** Accounts are opened through the service hotline (the server has no registration). */
public class RegisterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhoneUtils.dial(this, getString(R.string.service_hotline));
        finish();
    }
}
