/*
 * Holds what is to be shared, built by chained setters that each return the same object. A default
 * Type applies to every channel unless setCustomElement gives a channel its own. ShareController
 * asks getType for its channel and reads the text and image fields.
 */
package cn.briletia.share;

import java.util.HashMap;
import java.util.Map;

/**
 * What to share: a web page (title, summary, link, picture) or a picture. A channel may be given
 * its own type with setCustomElement.
 */
public class ShareEntity {
	public enum Type {
		WEBVIEW, IMAGE
	}

	private Type mType;
	private String mTitle;
	private String mSummary;
	private String mUrl;
	private String mImageUrl;
	private int mImageRes;
	/**
	 * Holds the per-channel overrides; setting a channel twice keeps the later type.
	 */
	private final Map<ShareChannel, Type> mCustom = new HashMap<ShareChannel, Type>();

	public ShareEntity(Type type) {
		mType = type;
	}

	public ShareEntity setTitle(String title) {
		mTitle = title;
		return this;
	}

	public ShareEntity setSummary(String summary) {
		mSummary = summary;
		return this;
	}

	public ShareEntity setUrl(String url) {
		mUrl = url;
		return this;
	}

	/** a picture on the net; replaces a local one */
	public ShareEntity setImageByNetUrl(String url) {
		mImageUrl = url;
		mImageRes = 0;
		return this;
	}

	/** a picture among the app's drawables; replaces a net one */
	public ShareEntity setImageByLocalRes(int drawable) {
		mImageRes = drawable;
		mImageUrl = null;
		return this;
	}

	public ShareEntity setCustomElement(ShareChannel channel, Type type) {
		mCustom.put(channel, type);
		return this;
	}

	/**
	 * Example: an entity built as WEBVIEW with setCustomElement(WEIBO, IMAGE) answers IMAGE for
	 * WEIBO and WEBVIEW for QQ.
	 */
	public Type getType(ShareChannel channel) {
		Type t = mCustom.get(channel);
		return t == null ? mType : t;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSummary() {
		return mSummary;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public int getImageRes() {
		return mImageRes;
	}
}
