/*
 * A flat bean of String fields, so counts, rates and incomes stay text, plus an array of
 * BannerList.Banner items.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

/**
 * The invite page: the user's disciples (徒弟), their disciples (徒孙) and what they earned.
 */
public class InviteInfo implements JSONBean {
	private static final long serialVersionUID = 2793346613120864719L;
	public String invite_shifu_reward;// 邀请奖励
	public String tudi_rate;// 徒弟任务提成(%)
	public String tusun_rate;// 徒孙任务提成(%)
	public String next_shitu_level_tudi_no;// 升级还需的徒弟数
	public String user_level;
	public String tudi_no;
	public String tusun_no;
	public String invite_income;
	public String total_no;
	public String total_income;
	/**
	 * The share fields and invite_code are each a separate String field of the bean, filled
	 * directly from the answer.
	 */
	public String share_title;
	public String share_content;
	public String share_img;
	public String share_url;
	public String invite_code;
	/**
	 * Uses the same Banner type as BannerList, so its url, img and type fields are the same.
	 */
	public BannerList.Banner[] banner;
}
