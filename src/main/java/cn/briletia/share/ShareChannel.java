/*
 * Lists the share targets, each tied to the Android package that ShareController looks for and
 * sends to directly.
 */
package cn.briletia.share;

/**
 * The places a share can go, each with the package of its app (used when that app is installed).
 */
public enum ShareChannel {
	/**
	 * WEIXIN and FRIEND_CIRCLE name the same package, so only a per-channel type in ShareEntity
	 * makes them behave differently.
	 */
	WEIXIN("com.tencent.mm"), FRIEND_CIRCLE("com.tencent.mm"), WEIBO("com.sina.weibo"), QQ("com.tencent.mobileqq");

	private final String mPackage;

	ShareChannel(String packageName) {
		mPackage = packageName;
	}

	public String getPackageName() {
		return mPackage;
	}
}
