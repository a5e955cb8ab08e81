/*
 * A config bean with a range of min and max amounts and an array of prizes, each holding only a
 * text.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

public class BasicConfig implements JSONBean {
	private static final long serialVersionUID = 7391530165640914826L;
	public Bonus bonus;// 红包金额范围
	public JPrize[] prizeList;// 提现额度

	public JPrize[] getPrizeList() {
		return prizeList;
	}

	public static class Bonus implements JSONBean {
		private static final long serialVersionUID = -6003217429460542112L;
		public double min;
		public double max;
	}

	/**
	 * Holds just the text of one entry in the prize list.
	 */
	public static class JPrize implements JSONBean {
		private static final long serialVersionUID = 2245313710412093310L;
		public String text;

		public String getText() {
			return text;
		}
	}
}
