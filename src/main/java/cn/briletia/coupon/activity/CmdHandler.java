/*
 * Runs a command encoded in an incoming URI and then finishes at once, so it never stays on
 * screen. Both onCreate and onNewIntent pass their intent to handleIntent. handleIntent maps the
 * URI to a CmdType and reads that command's query parameters to dial a number, open an image,
 * store a notice message, or open a shop's coupons, the notice box or a web page. Any exception
 * during handling is logged, and the activity still finishes.
 */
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
  private void handleIntent(Intent intent)
  {
    try
    {
      Uri uri = intent.getData();
      if (uri != null)
      {
        Log.i("CmdHandler", uri.toString());
        CmdType cmd = CmdType.fromUri(uri);
        // Unknown commands are only logged.
        if (cmd == null)
        {
          Log.w("CmdHandler", "Cmd not exist: " + uri.toString());
        }
        else
        {
          switch (cmd)
          {
          case CallNumber:
            IntentUtils.callNumber(this, uri.getQueryParameter("tel"));
            break;
          case OpenHDImagePage:
            Intent imageIntent = new Intent(this, ImageOperate.class);
            imageIntent.putExtra("extra_url", uri.getQueryParameter("url"));
            // The reorder flag brings an existing image screen forward instead of stacking a new
            // one.
            imageIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(imageIntent);
            break;
          case AddMsg:
            String title = uri.getQueryParameter("title");
            String message = uri.getQueryParameter("message");
            String url = uri.getQueryParameter("url");
            // Locally added messages get a negative id derived from their content
            int id = -1 * Math.abs((title + message + url).hashCode());
            // The dao is closed in finally whether or not addMessage succeeds.
            CouponDao dao = CouponDao.open(this);
            try
            {
              NoticeMessage notice = new NoticeMessage();
              // The same title, message and url always give the same id; for example, a hash of
              // 12345 becomes -12345.
              notice.setId(id);
              notice.setTitle(title);
              notice.setMessage(message);
              notice.setUrl(url);
              // Stamped with CouponUtils.DATE_FORMAT using TimeUtils' clock.
              notice.setTime(CouponUtils.DATE_FORMAT.format(new Date(TimeUtils.currentTimeMillis())));
              dao.addMessage(notice);
            }
            catch (Exception e)
            {
            }
            finally
            {
              if (dao != null)
                dao.close();
            }
            break;
          case OpenShop:
            String shopId = uri.getQueryParameter("shopid");
            uri.getQueryParameter("title");
            // A missing or non-numeric shopid throws here, the outer catch logs it, and no screen
            // opens.
            int brandId = Integer.valueOf(shopId).intValue();
            Intent shopIntent = new Intent(this, BrandCoupons.class);
            shopIntent.putExtra("EXTRA_BRAND_ID", brandId);
            startActivity(shopIntent);
            break;
          case OpenNotice:
            Intent noticeIntent = new Intent(this, NoticeBox.class);
            noticeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(noticeIntent);
            break;
          case CouponWeb:
            String webUrl = uri.getQueryParameter("url");
            String target = uri.getQueryParameter("target");
            // target=blank opens the system browser; any other value, or none, goes to WebOpener.
            if ((target != null) && (target.equals("blank")))
              IntentUtils.openBrowser(this, webUrl);
            else
              WebOpener.open(this, webUrl, 1);
            break;
          default:
            break;
          }
        }
      }
    }
    catch (Exception e)
    {
      Log.e("CmdHandler", "", e);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    handleIntent(getIntent());
    finish();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    handleIntent(intent);
    finish();
  }
}
