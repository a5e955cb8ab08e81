/*
 * Reply of withdraw_list: a JSON array parsed into Withdraw entries, one per withdrawal;
 * getGenericClass supplies the element class that erasure hides.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class WithdrawList extends ArrayList<WithdrawList.Withdraw> implements
		JSONArrayBean<WithdrawList.Withdraw> {
	private static final long serialVersionUID = 6210543379821160243L;

	@Override
	public Class<WithdrawList.Withdraw> getGenericClass() {
		return WithdrawList.Withdraw.class;
	}

	public static class Withdraw implements JSONBean {
		private static final long serialVersionUID = -1589377012620354436L;
		public String time;
		public String info;
		public String status;// 处理中/已到账
		/**
		 * This is text, unlike RecordDetail.money, which is a double, so parse it before comparing
		 * the two.
		 */
		public String money;

		public String getTime() {
			return time;
		}

		public String getInfo() {
			return info;
		}

		public String getStatus() {
			return status;
		}

		public String getMoney() {
			return money;
		}
	}
}
