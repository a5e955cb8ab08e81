/*
 * A single instance, bound to the first caller's application context, registers the app with the
 * push client using its fixed id and key, and subscribes to topics. It also keeps the registration
 * id in DefaultProperties.
 */
package cn.briletia.coupon.util;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Xiaomi push: registers the device and keeps its registration id (sent to the server as
 * device_token).
 */
public class MiPushManager {
	private static final String APP_ID = "2882303761517000000";
	private static final String APP_KEY = "5701700000000";
	private static final String PREF_KEY_REG_ID = "pref_key_mipush_reg_id";

	private static MiPushManager mIns;

	public static synchronized MiPushManager getIns(Context context) {
		if (mIns == null) {
			mIns = new MiPushManager(context);
		}
		return mIns;
	}

	private Context mContext;

	private MiPushManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public void registerPush() {
		MiPushClient.registerPush(mContext, APP_ID, APP_KEY);
	}

	public void setTopic(String topic) {
		// Subscribes with no category.
		MiPushClient.subscribe(mContext, topic, null);
	}

	public String getRegistrationId() {
		return DefaultProperties.getStringPref(mContext, PREF_KEY_REG_ID);
	}

	/**
	 * getRegistrationId returns null until this has been called once.
	 */
	public void storeRegistrationId(String regId) {
		DefaultProperties.setStringPref(mContext, PREF_KEY_REG_ID, regId);
	}
}
