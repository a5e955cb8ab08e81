/*
 * Base of the replies that carry only result and errormsg, which SubmitTaskResp and
 * UpdateUserInfoResp extend; result starts at 0.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

/**
 * The server's plain result: result 1 means OK; result 0 with an errormsg is an error.
 */
public class OldApiRespMsg implements JSONBean {
	private static final long serialVersionUID = 3208836476410529157L;
	public int result;
	public String errormsg;

	public int getResult() {
		return result;
	}

	public String getErrormsg() {
		return errormsg;
	}
}
