/*
 * Connects the coupon app to the wallet app and its ticket server. loadToWallet (POST),
 * updateTicket (PUT) and getTicketId (GET) each fill an SWalletTask with URL, method and
 * credentials. The task sends the SWalletData as JSON in the background and stores the parsed
 * SWalletResult in the shared result field. onSuccess then records serial to ticket id in
 * SWalletHandler and opens the wallet's download or detail screen, or repeats the lookup for one
 * result code; onFail shows a toast. Static helpers build wallet intents and Base64 strings.
 */
package cn.briletia.coupon.samsungwallet;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.briletia.common.task.ApiTask;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.net.ServerApi;

import com.alibaba.fastjson.JSON;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class SWalletUtil  implements TaskCallback{
	/**
	 * Context from the constructor. onSuccess and onFail use it for the handler, the toast and the
	 * intents, not the context passed to the request methods.
	 */
	private Context mContext;
	public static final String SamsungApps = "com.sec.android.app.samsungapps";
	public static final String SWalletApp = "com.sec.android.wallet";
	/**
	 * installWallet opens URI_Samsung when the SamsungApps package is installed and this market
	 * URI otherwise.
	 */
	public static final String URI_GooglePlay = "market://details?id=" + SWalletApp;
	public static final String URI_Samsung = "samsungapps://ProductDetail/"+ SWalletApp;
	public static final String SkinID = "d9e3ac9f-5c32-3f39-9684-cc5c873f2cae";
	public static final int ImageWidth = 462;
	public static final int ImageHeight = 306;

	/** The ticket API of the wallet server (the coupon server setting points it at a stand-in). */
	public static String urlHost() {
		return ServerApi.baseUrl() + "/tkt/tickets";
	}
	public static final String AssID = "YOUR_ASSOCIATE_ID";
	public static final String AssPsd = "YOUR_ASSOCIATE_PASSWORD";
	/**
	 * Static, so all instances share it; each onSuccess call replaces it with a new handler and
	 * closes it before returning.
	 */
	public static SWalletHandler mhandler;
	public SWalletUtil(Context context) {
		this.mContext = context;
	}
	
	/**
	 * @param str
	 * 		待编码的字符串
	 * @return
	 * 		去掉换行的base64字符串
	 */
	@SuppressLint("NewApi") 
	public static String StrToBase64(String str) {
		// Android's DEFAULT flag wraps long output and ends with a newline; for example "a:b"
		// gives "YTpi" plus a newline. Stripping the newlines keeps the value on one line, as the
		// Authorization header needs.
		return Base64.encodeToString(str.getBytes(), Base64.DEFAULT).replaceAll("\n", "");  
	}
		
	/**
	 * @param bit
	 * 		原图
	 * @return
	 */
	@SuppressLint("NewApi") 
	public static String bmpToBase64(Bitmap bit){
		// Null input returns null. Otherwise the bitmap is scaled to 462 x 306, compressed as JPEG
		// at quality 100 and encoded with DEFAULT, so unlike StrToBase64 the line breaks stay; an
		// IOException yields null.
		if(bit != null)
		{
			String result =null;
			ByteArrayOutputStream stream = null;
			/* 改变图片尺寸 */
			Bitmap bmp = SWalletUtil.bmpZoom(bit, ImageWidth, ImageHeight);
			if (bmp != null) 
			{
				try
				{				
					stream = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					stream.flush();
					stream.close();
					byte[] imgData = stream.toByteArray();
					result = Base64.encodeToString(imgData, Base64.DEFAULT);
	
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Both the caller's bitmap and the scaled copy are recycled, so bit must not
					// be used after this call.
					try
					{
						if (stream != null) 
						{
							stream.flush();
							stream.close();
						}
						if(bit!=null)
						{
							bit.recycle();
						}
						if(bmp!=null)
						{
							bmp.recycle();
						}
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			return result;
		}
		return null;
	}
	
	/**
	 * @param bm
	 * 		原图
	 * @param newWidth
	 * 		新的尺寸 width * height
	 * @param newHeight
	 * @return
	 */
	public static Bitmap bmpZoom(Bitmap bm, int newWidth, int newHeight){
		// X and Y scale separately, so the result is exactly newWidth x newHeight. bm is recycled
		// unless it is returned as is (already that size); only the returned bitmap should be used.
		float scaleX = (float)newWidth/bm.getWidth();	/* 目标压缩比例 */
		float scaleY = (float)newHeight/bm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX,scaleY);
		// Example: a 924 x 612 input gives scaleX = scaleY = 0.5, while a 1000 x 1000 input gives
		// 0.462 and 0.306, so the picture is squashed rather than cropped.
		Bitmap result = Bitmap.createBitmap(bm,0,0,bm.getWidth(),bm.getHeight(),matrix,true);
		if (result != bm)
			bm.recycle();
		return result;
	}
	
	/**
	 * setPackage limits the broadcast to the wallet app; unlike downloadTicket and
	 * viewInSWalletApp, the caller supplies the bounce id.
	 */
	public static void checkTicket(Context context, String ticketId, String bounceId) {
		Intent intent = new Intent();
		intent.setAction("com.sec.android.wallet.action.CHECK_TICKET");
		intent.putExtra("TICKET_ID", ticketId);
		intent.setPackage(SWalletApp);
		intent.putExtra("BOUNCE_ID", bounceId);
		intent.putExtra("RESULT_ACTION", "com.sample.partners.action.CHECK_TICKET_RESULT");
		context.sendBroadcast(intent);
	}
	

	/**
	 * Uses an explicit wallet component with the current time in milliseconds as bounce id;
	 * startActivity throws ActivityNotFoundException when that activity is absent.
	 */
	public static void downloadTicket(Context context, String serial, String ticketId) {
		Intent intent = new Intent();
		ComponentName compName = new ComponentName( SWalletApp, "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity");
		intent.setComponent(compName);
		intent.putExtra("TICKET_ID", ticketId);
		intent.putExtra("BOUNCE_ID", ""+System.currentTimeMillis());
		intent.putExtra("RESULT_ACTION", "com.sample.partners.action.DOWNLOAD_TICKET_RESULT");
		context.startActivity(intent);
	}
	
	
	
	/**
	 * @return
	 * 		byte流
	 */
	public static byte[] getBytesFromFile(File f) {
	    // The buffer is sized from f.length() and filled until read returns no more bytes. An
	    // empty file reads 0 bytes into a 0-length buffer and returns an empty array; any
	    // exception, such as a missing file, returns null.
	    try {
	        FileInputStream stream = new FileInputStream(f);
	        ByteArrayOutputStream out = new ByteArrayOutputStream(
	                (int) f.length());
	        byte[] b = new byte[(int) f.length()];
	        int n;
	        while ((n = stream.read(b)) > 0)
	            out.write(b, 0, n);
	        stream.close();
	        out.close();
	        return out.toByteArray();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	@SuppressLint("NewApi") 
	public static String img2Base64Str(byte[] b){
		// Base64.DEFAULT, so the output contains line breaks.
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
	
	/**
	 * Any exception from startActivity, for instance when no app handles the store URI, is
	 * swallowed and nothing happens.
	 */
	public static void installWallet(Context context)	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (isPkgInstalled(context, SamsungApps))
		{
			intent.setData(Uri.parse(URI_Samsung));
		}
		else
		{
			intent.setData(Uri.parse(URI_GooglePlay));
		}
		try {
			context.startActivity(intent);
		}catch(Exception e){
			
		}
	}
	
	public static boolean isPkgInstalled(Context context, String pkgname)
	{
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try{
			pm.getApplicationInfo(pkgname, PackageManager.GET_META_DATA);
			installed = true;
		}
		catch(PackageManager.NameNotFoundException e){
			installed = false;
		}
		return installed;
	}
	
	public static void viewInSWalletApp(Context context, String ticketId) {
		Intent intent = new Intent();
		ComponentName compName = new ComponentName( SWalletApp, "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity");
		intent.setComponent(compName);
		intent.putExtra("TICKET_ID", ticketId);
		intent.putExtra("BOUNCE_ID", ""+System.currentTimeMillis());
		intent.putExtra("RESULT_ACTION","com.sample.partners.action.VIEW_TICKET_RESULT");
		context.startActivity(intent);
	}

	
	/**
	 * info carries only the serial; doInBackground copies it into result.data so that onSuccess
	 * can read the serial back. The serial goes into the query as is.
	 */
	public void getTicketId(Context context, String serial) {
		SWalletData info = new SWalletData();
		info.getHead().setSerial(serial);
		SWalletTask task = new SWalletTask(context, info);
		task.setCallback(this);
		task.hostUrl = urlHost() + "?serial="+ serial + "&status=downloaded&show=ticketId";
		task.httpMethod = HttpMethod.GET;
		task.associateId = AssID;
		task.associatePsd = AssPsd;
		task.mContext = context;
		task.execute();
	}
	
	
	/**
	 * 1.POST request: To add new ticket in SWallet, specify ‘POST’ as HTTP method, 
	 * and specify ‘https://api.wallet.samsung.com/tkt/tickets’ as URI end point.
	 * @param context context
	 * @param info data
	 */
	public void loadToWallet(Context context, SWalletData info) {
		SWalletTask task = new SWalletTask(context, info );
		task.setCallback(this);
		// POST to the bare ticket URL; a 201 answer makes onSuccess store the id and open the
		// download screen.
		task.hostUrl = urlHost();
		task.httpMethod = HttpMethod.POST;
		task.associateId = AssID;
		task.associatePsd = AssPsd;
		task.mContext = context;
		task.execute();
	}
	
	public void updateTicket(Context context, String serial, SWalletData info) {
		SWalletTask task = new SWalletTask(context, info);
		task.setCallback(this);
		task.hostUrl = urlHost() + "?serial=" + serial;
		task.httpMethod = HttpMethod.PUT;
		task.associateId = AssID;
		task.associatePsd = AssPsd;
		task.execute();
	}
	
	public enum HttpMethod {
		POST,
		GET,
		PUT
	}
	
	class SWalletTask extends ApiTask {
		String hostUrl;
		HttpMethod httpMethod;
		String associateId;
		String associatePsd;
		Context mContext;
		SWalletData data;

		SWalletTask(Context context, SWalletData data) {
			super(context);
			mContext = context;
			this.data = data;
			setShowProgessDialog(true);
		}

		@Override
		protected Object doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response;
			// The payload is serialized for every method but attached only to POST and PUT; any
			// other or null method sends a GET with no body.
			String jsondata = JSON.toJSONString(data);
			StringEntity entity;
			HttpUriRequest req;
			try {
				entity = new StringEntity(jsondata, "UTF-8");
				if (httpMethod != null && httpMethod.equals(HttpMethod.POST)) {
					HttpPost post = new HttpPost(hostUrl);
					req = post;
					if (data != null)
						post.setEntity(entity);
				} else if (httpMethod != null
						&& httpMethod.equals(HttpMethod.PUT)) {
					HttpPut put = new HttpPut(hostUrl);
					req = put;
					if (data != null)
						put.setEntity(entity);
				} else {
					HttpGet get = new HttpGet(hostUrl);
					req = get;
				}
				req.addHeader("X-TKT-Protocol-Version", "1.1");
				// The credentials are encoded as Base64 of "id:password", and StrToBase64 strips
				// the line breaks that a header value cannot hold.
				req.addHeader("Authorization", "Basic "+ StrToBase64(associateId + ":" + associatePsd));
				req.addHeader("Content-Type", "application/json");
				req.addHeader("charset", "UTF-8");
				
				response = httpClient.execute(req);
				int code = response.getStatusLine().getStatusCode();
				// A missing body returns null, the same value as the exception path; only a parsed
				// body returns 1.
				if (response.getEntity() == null) {
					return null;
				}
				String json = EntityUtils.toString(response.getEntity());
				// The result goes into the enclosing SWalletUtil's field rather than the return
				// value, and onSuccess reads it from there.
				SWalletUtil.this.result = JSON.parseObject(json, SWalletResult.class);
				SWalletUtil.this.result.statusCode = code;
				Log.d("swallet", code + json);
				// Attaching the request data lets onSuccess take the serial from
				// result.data.getHead().
				if (data != null)
					SWalletUtil.this.result.data = data;
				return 1;// success
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), e.getMessage(), e);
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}

			return null;// failure
		}
	}

	SWalletResult result;
	@Override
	public void onSuccess(ApiTask task, Object payload) {
		mhandler = new SWalletHandler(mContext);
		// Only a non-empty ticket id is stored, and each such success adds a row. Example: a POST
		// answering 201 with id T stores (serial, T) and opens the download screen. A later GET
		// answering 200 stores the same pair again and opens the detail view.
		if (!TextUtils.isEmpty(result.ticketId)) {
            mhandler.insert(result.data.getHead().getSerial(),result.ticketId);
			if (result.statusCode == HttpURLConnection.HTTP_CREATED){
				downloadTicket(mContext,result.data.getHead().getSerial(),result.ticketId);
            }
			else if (result.statusCode == HttpURLConnection.HTTP_OK){
                viewInSWalletApp(mContext,result.ticketId);
            }
		}
		// This check runs whether or not an id came back; for that code the id is requested again
		// by serial, and the answer returns through this method.
		if ("TKA1N2005".equals(result.resultCode)) {
			getTicketId(mContext, result.data.getHead().getSerial());
		}
		mhandler.close();
	}
	
	@Override
	public void onFail(ApiTask task, Object payload) {
		Toast.makeText(mContext, "下载票券失败", Toast.LENGTH_LONG).show();
	}
}
