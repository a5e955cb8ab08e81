/*
 * Reply of user_info (APIHelper.getUserInfoParam). The fields are public and also have setters;
 * dispatch has a setter but no getter, so it is read through the field.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

/**
 * The task-wall account: user name and the md5 hex of its password.
 */
public class UserInfo implements JSONBean {
	private static final long serialVersionUID = -5516218866405437317L;
	public String username;
	public String pwd;
	public int dispatch;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setDispatch(int dispatch) {
		this.dispatch = dispatch;
	}
}
