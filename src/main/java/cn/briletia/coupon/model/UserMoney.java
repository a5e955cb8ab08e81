/*
 * Reply of user_money; balance is text, so parse it before doing sums.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

public class UserMoney implements JSONBean {
	private static final long serialVersionUID = 4512386930273160824L;
	public String balance;// 余额(元)
	public String phone;// 绑定的手机号

	public String getBalance() {
		return balance;
	}

	public String getPhone() {
		return phone;
	}
}
