/*
 * Shows the about screen in the base frame: it sets the title, fills the version line from the
 * package version name and makes links in the disclaimer text respond to taps.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import cn.briletia.common.util.PackageUtils;
import cn.briletia.coupon.R;

public class AboutActivity extends BaseFrameActivity {

    private TextView mVersion;
    private TextView mDisclaimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("关 于");
        // Runs after super.onCreate, by which point the frame has inflated the layout, so the
        // lookups below find their views.
        initElement();
    }

    protected void initElement() {
        mVersion = (TextView) findViewById(R.id.tv_version);
        mVersion.setText("布丁优惠券 V" + PackageUtils.getVersionName(this));
        mDisclaimer = (TextView) findViewById(R.id.tv_disclaimer);
        // Without a LinkMovementMethod, link spans in the disclaimer are drawn but do not react to
        // taps.
        mDisclaimer.setMovementMethod(new LinkMovementMethod());
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_about;
    }
}
