/*
 * A plain serializable record that UserManager stores as JSON and reads back field by field.
 */
package cn.briletia.coupon.util;

import java.io.Serializable;

/**
 * The logged-in account of the older screens (pocket, purchase): its phone number, name and the
 * server's session token.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = -2040917231474395874L;
	public String account;
	public String name;
	public String phone;
	public String token;
}
