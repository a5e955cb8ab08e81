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
  private TwoLineView thirdView;

  @Override
  protected void initViews()
  {
    super.initViews();
    this.phoneView = ((TwoLineView)findViewById(R.id.phone_view));
    this.emailView = ((TwoLineView)findViewById(R.id.email_view));
    this.thirdView = ((TwoLineView)findViewById(R.id.third_view));
    this.phoneView.setOnClickListener(this);
    this.emailView.setOnClickListener(this);
    this.thirdView.setEnabled(false);
  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.contact_us;
  }

  @Override
  public void onClick(View paramView)
  {
    super.onClick(paramView);
    if (paramView == this.titleBar.getRightButton())
    {
      finish();
    }
    else if (paramView == this.phoneView)
    {
      Uri localUri2 = Uri.parse("tel:10000000000");
      Intent localIntent2 = new Intent("android.intent.action.DIAL", localUri2);
      startActivity(localIntent2);
    }
    else if (paramView == this.emailView)
    {
      try
      {
        Uri localUri1 = Uri.parse("mailto:contact@coupon.example");
        Intent localIntent1 = new Intent("android.intent.action.SENDTO", localUri1);
        startActivity(localIntent1);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
}
