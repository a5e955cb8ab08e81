/*
 * Contact screen whose rows open the dialer or a mail composer; the work-hours row is for display
 * only, and the title bar's right button closes the screen.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.briletia.coupon.R;
import cn.briletia.coupon.widget.TwoLineView;

public class ContactActivity extends BaseActivity
{
  private TwoLineView phoneView;
  private TwoLineView emailView;
  private TwoLineView workHoursView;

  @Override
  protected void initViews()
  {
    super.initViews();
    this.phoneView = ((TwoLineView)findViewById(R.id.phone_view));
    this.emailView = ((TwoLineView)findViewById(R.id.email_view));
    this.workHoursView = ((TwoLineView)findViewById(R.id.third_view));
    this.phoneView.setOnClickListener(this);
    this.emailView.setOnClickListener(this);
    // Disabled so the row shows its text but doesn't respond to taps.
    this.workHoursView.setEnabled(false);
  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.contact_us;
  }

  @Override
  public void onClick(View v)
  {
    super.onClick(v);
    if (v == this.titleBar.getRightButton())
    {
      finish();
    }
    else if (v == this.phoneView)
    {
      // ACTION_DIAL fills in the number without placing the call, so no call permission is needed.
      startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10000000000")));
    }
    else if (v == this.emailView)
    {
      // startActivity throws ActivityNotFoundException when no app handles SENDTO; catching it
      // keeps the screen open.
      try
      {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@coupon.example")));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
