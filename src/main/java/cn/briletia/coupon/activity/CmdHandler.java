package cn.briletia.coupon.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.briletia.api.model.NoticeMessage;
import cn.briletia.common.util.IntentUtils;
import cn.briletia.common.util.TimeUtils;
import cn.briletia.coupon.util.CouponUtils;
import cn.briletia.coupon.util.WebOpener;

import java.util.Date;

public class CmdHandler extends Activity
{
  private void handleIntent(Intent paramIntent)
  {
    try
    {
      Uri localUri = paramIntent.getData();
      if (localUri != null)
      {
        Log.i("CmdHandler", localUri.toString());
        CmdType localCmdType = CmdType.fromUri(localUri);
        if (localCmdType == null)
        {
          Log.w("CmdHandler", "Cmd not exist: " + localUri.toString());
        }
        else
        {
          switch (localCmdType)
          {
          case CallNumber:
            IntentUtils.callNumber(this, localUri.getQueryParameter("tel"));
            break;
          case OpenHDImagePage:
            Intent localIntent3 = new Intent(this, ImageOperate.class);
            localIntent3.putExtra("extra_url", localUri.getQueryParameter("url"));
            localIntent3.setFlags(131072);
            startActivity(localIntent3);
            break;
          case AddMsg:
            String localObject7 = localUri.getQueryParameter("title");
            String localObject8 = localUri.getQueryParameter("message");
            String localObject9 = localUri.getQueryParameter("url");
            // Locally added messages get a negative id derived from their content
            int n = -1 * Math.abs((localObject7 + localObject8 + localObject9).hashCode());
            CouponDao localCouponDao = CouponDao.open(this);
            try
            {
              NoticeMessage localNoticeMessage = new NoticeMessage();
              localNoticeMessage.setId(n);
              localNoticeMessage.setTitle(localObject7);
              localNoticeMessage.setMessage(localObject8);
              localNoticeMessage.setUrl(localObject9);
              localNoticeMessage.setTime(CouponUtils.DATE_FORMAT.format(new Date(TimeUtils.currentTimeMillis())));
              localCouponDao.addMessage(localNoticeMessage);
            }
            catch (Exception localException)
            {
            }
            finally
            {
              if (localCouponDao != null)
                localCouponDao.close();
            }
            break;
          case OpenShop:
            String str = localUri.getQueryParameter("shopid");
            localUri.getQueryParameter("title");
            int m = Integer.valueOf(str).intValue();
            Intent localIntent16 = new Intent(this, BrandCoupons.class);
            localIntent16.putExtra("EXTRA_BRAND_ID", m);
            startActivity(localIntent16);
            break;
          case OpenNotice:
            Intent localIntent4 = new Intent(this, NoticeBox.class);
            localIntent4.setFlags(131072);
            startActivity(localIntent4);
            break;
          case CouponWeb:
            String localObject2 = localUri.getQueryParameter("url");
            String localObject3 = localUri.getQueryParameter("target");
            if ((localObject3 != null) && (localObject3.equals("blank")))
              IntentUtils.openBrowser(this, localObject2);
            else
              WebOpener.open(this, localObject2, 1);
            break;
          default:
            break;
          }
        }
      }
    }
    catch (Exception localException1)
    {
      Log.e("CmdHandler", "", localException1);
    }
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    handleIntent(getIntent());
    finish();
  }

  @Override
  protected void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
    handleIntent(paramIntent);
    finish();
  }
}
