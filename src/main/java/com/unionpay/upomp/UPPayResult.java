/*
 * Holds a payment result string and reads respCode, respDesc and merchantOrderId out of it with a
 * lookaround regex built per tag, compiling the pattern anew on each getter call.
 */
package com.unionpay.upomp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于装载支付返回信息
 *
 */
public class UPPayResult {
	/* 支付结果返回说明 */
	private String mData = null;

	/* 基本信息 */
	private final static String TAG_RESPCODE = "respCode";
	private final static String TAG_RESPDESC = "respDesc";
	private final static String TAG_MERCHANT_ORDER_ID = "merchantOrderId";

	/* 正则匹配 */
	private static final String XML_VALUE_GET_PATTERN = "(?<=<tag>).*(?=</tag>)";

	public UPPayResult(String data) {
		mData = data;
	}

	/**
	 * 通过正则表达式在xml中筛选得到某一特定名字的tag的value
	 * 
	 * @param xml
	 *            要进行筛选的结果
	 * @param tag
	 *            要筛选的tag名
	 * @return tag所对应的值
	 */
	private String getXmlItem(String xml, String tag) {
		String result = null;
		if (xml != null && tag != null) {
			// Both placeholder words are swapped, so respCode yields
			// (?<=<respCode>).*(?=</respCode>); the greedy .* runs to the last closing tag on that
			// line.
			String patternStr = XML_VALUE_GET_PATTERN.replace("tag", tag);
			Pattern pattern = Pattern.compile(patternStr);
			Matcher m = pattern.matcher(xml);
			// Only the first match is kept; null comes back when the tag is absent or an input is
			// null.
			if (m.find()) {
				result = m.group();
			}
		}

		return result;
	}

	public String getMerchantOrderId() {
		return getXmlItem(mData, TAG_MERCHANT_ORDER_ID);
	}

	public String getRespCode() {
		return getXmlItem(mData, TAG_RESPCODE);
	}

	public String getRespDesc() {
		return getXmlItem(mData, TAG_RESPDESC);
	}

	public boolean isPayOk() {
		String code = getXmlItem(mData, TAG_RESPCODE);
		String expectedResult = "0000";
		// Any code other than exactly 0000, including a missing tag, counts as failure.
		return code != null && expectedResult.equals(code);
	}
}
