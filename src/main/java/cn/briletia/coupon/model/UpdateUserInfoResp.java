/*
 * Reply of update_user_info; it adds nothing to the result and errormsg of OldApiRespMsg.
 */
package cn.briletia.coupon.model;

public class UpdateUserInfoResp extends OldApiRespMsg {
	private static final long serialVersionUID = -2871540371553092376L;
}
