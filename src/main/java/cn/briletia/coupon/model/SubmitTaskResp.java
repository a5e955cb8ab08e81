/*
 * Reply of submit_task: the result and errormsg of OldApiRespMsg plus push entries, each of which
 * holds only a title.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

public class SubmitTaskResp extends OldApiRespMsg {
	private static final long serialVersionUID = -8187450932356637002L;
	public Push[] push;// 要通知用户的消息

	public static class Push implements JSONBean {
		private static final long serialVersionUID = 6352107930364417205L;
		public String title;
	}
}
