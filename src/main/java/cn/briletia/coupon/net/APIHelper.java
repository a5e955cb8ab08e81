/*
 * Turns each server call into a request object. create pairs an end point's name with the bean
 * class that its reply is parsed into, and the public methods add only that call's own parameters.
 * The URL comes from ServerApi.apiUrl, so the name shop_list gives the server root plus
 * /coupon3.7/api/shop_list, and changing the coupon.server property moves every call here at once.
 */
package cn.briletia.coupon.net;

import cn.briletia.common.json.JSONBean;
import cn.briletia.coupon.model.BasicConfig;
import cn.briletia.coupon.model.CouponConfig;
import cn.briletia.coupon.model.CouponList;
import cn.briletia.coupon.model.MessageList;
import cn.briletia.coupon.model.NewVersion;
import cn.briletia.coupon.model.NewsFeed;
import cn.briletia.coupon.model.OldApiRespMsg;
import cn.briletia.coupon.model.RecordDetailList;
import cn.briletia.coupon.model.ShopList;
import cn.briletia.coupon.model.SortShopList;
import cn.briletia.coupon.model.SubShopList;
import cn.briletia.coupon.model.SubmitTaskResp;
import cn.briletia.coupon.model.TaskInfoList;
import cn.briletia.coupon.model.UpdateUserInfoResp;
import cn.briletia.coupon.model.UserInfo;
import cn.briletia.coupon.model.UserMoney;
import cn.briletia.coupon.model.WithdrawList;

/**
 * Builds the request of each API: its end point, reply bean and own parameters (the common ones
 * come from {@link HttpManager.CRequestParam}).
 */
public class APIHelper {

	/**
	 * Each call builds a fresh request, so parameters added to one never reach another; the reply
	 * class decides what the body is parsed into, for example ShopList for shop_list.
	 */
	private static HttpManager.CRequestParam create(String name,
			Class<? extends JSONBean> response) {
		return new HttpManager.CRequestParam(ServerApi.api(name, response));
	}

	public static HttpManager.CRequestParam getShopListParam() {
		return create("shop_list", ShopList.class);
	}

	public static HttpManager.CRequestParam getCouponConfigParam() {
		return create("coupon_config", CouponConfig.class);
	}

	/**
	 * The third argument true is used only for the id parameters of these three list calls.
	 */
	public static HttpManager.CRequestParam getSortShopListParam(String sortId) {
		HttpManager.CRequestParam param = create("sort_shop_list", SortShopList.class);
		param.addNameValuePair("sort_id", sortId, true);
		return param;
	}

	public static HttpManager.CRequestParam getCouponListParam(String shopId) {
		HttpManager.CRequestParam param = create("coupon_list", CouponList.class);
		param.addNameValuePair("shop_id", shopId, true);
		return param;
	}

	public static HttpManager.CRequestParam getSubShopListParam(String couponId) {
		HttpManager.CRequestParam param = create("sub_shop_list", SubShopList.class);
		param.addNameValuePair("coupon_id", couponId, true);
		return param;
	}

	public static HttpManager.CRequestParam getMessageListParam() {
		return create("message_list", MessageList.class);
	}

	public static HttpManager.CRequestParam getCheckVersionParam() {
		return create("check_version", NewVersion.class);
	}

	/**
	 * user_info replies with UserInfo, the same bean that holds username, pwd and dispatch.
	 */
	public static HttpManager.CRequestParam getUserInfoParam() {
		return create("user_info", UserInfo.class);
	}

	public static HttpManager.CRequestParam getUserMoneyParam() {
		return create("user_money", UserMoney.class);
	}

	public static HttpManager.CRequestParam getNewsFeedParam() {
		return create("news_feed", NewsFeed.class);
	}

	/**
	 * basic parses into BasicConfig and coupon_config into CouponConfig; neither call adds
	 * parameters of its own.
	 */
	public static HttpManager.CRequestParam getBasicParam() {
		return create("basic", BasicConfig.class);
	}

	/**
	 * Like verify_code, login, submit_withdraw and submit_bonus, this call parses its reply as the
	 * plain OldApiRespMsg with only result and errormsg.
	 */
	public static HttpManager.CRequestParam getSendCodeParam(String phone) {
		HttpManager.CRequestParam param = create("send_code", OldApiRespMsg.class);
		param.addNameValuePair("phone", phone);
		return param;
	}

	public static HttpManager.CRequestParam getVerifyCodeParam(String phone, String code) {
		HttpManager.CRequestParam param = create("verify_code", OldApiRespMsg.class);
		param.addNameValuePair("phone", phone);
		param.addNameValuePair("code", code);
		return param;
	}

	/**
	 * @param lastId the id of the last record already shown, or null for the newest ones
	 */
	public static HttpManager.CRequestParam getRecordDetailList(String lastId) {
		// When lastId is null, no last_id pair is added at all, rather than one with an empty
		// value.
		HttpManager.CRequestParam param = create("record_detail_list", RecordDetailList.class);
		if (lastId != null) {
			param.addNameValuePair("last_id", lastId);
		}
		return param;
	}

	/**
	 * The old account replaces the stored one in the common username/pwd pair.
	 */
	public static HttpManager.CRequestParam getUpdateUserInfoParam(String newUserName,
			String newPwd, String oldUserName, String oldPwd) {
		HttpManager.CRequestParam param = create("update_user_info", UpdateUserInfoResp.class);
		param.addNameValuePair("new_username", newUserName);
		param.addNameValuePair("new_pwd", newPwd);
		param.addNameValuePair("username", oldUserName);
		param.addNameValuePair("pwd", oldPwd);
		return param;
	}

	/**
	 * The account to log in replaces the stored one in the common username/pwd pair.
	 */
	public static HttpManager.CRequestParam getLoginParam(String userName, String pwd) {
		// pwd is sent exactly as passed; nothing here hashes it.
		HttpManager.CRequestParam param = create("login", OldApiRespMsg.class);
		param.addNameValuePair("username", userName);
		param.addNameValuePair("pwd", pwd);
		return param;
	}

	/**
	 * Both task lists parse into TaskInfoList and differ only in the end point's name.
	 */
	public static HttpManager.CRequestParam getDownloadTaskListParam() {
		return create("download_task_list", TaskInfoList.class);
	}

	public static HttpManager.CRequestParam getSignTaskListParam() {
		return create("sign_task_list", TaskInfoList.class);
	}

	/**
	 * @param time "-1", or the seconds the app ran in the foreground
	 * @param type 20: download started or finished, 1: first run, 2: sign-in
	 */
	public static HttpManager.CRequestParam getSubmitTaskParam(String taskId, String time, int type) {
		// Example: reporting 30 seconds in the foreground sends the task's id, time "30" and the
		// type; type is passed as an int, not as text.
		HttpManager.CRequestParam param = create("submit_task", SubmitTaskResp.class);
		param.addNameValuePair("task_id", taskId);
		param.addNameValuePair("time", time);
		param.addNameValuePair("type", type);
		return param;
	}

	public static HttpManager.CRequestParam getWithdrawListParam() {
		return create("withdraw_list", WithdrawList.class);
	}

	public static HttpManager.CRequestParam getSubmitWithdrawRequest(String prizeId,
			String accountNum, String accountName) {
		// The prize id and both account values are passed as given, with no checks here.
		HttpManager.CRequestParam param = create("submit_withdraw", OldApiRespMsg.class);
		param.addNameValuePair("prize_id", prizeId);
		param.addNameValuePair("account_num", accountNum);
		param.addNameValuePair("account_name", accountName);
		return param;
	}

	public static HttpManager.CRequestParam getSubmitBonusRequest(String bonus) {
		HttpManager.CRequestParam param = create("submit_bonus", OldApiRespMsg.class);
		param.addNameValuePair("bonus", bonus);
		return param;
	}
}
