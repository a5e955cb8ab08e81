/*
 * A rank bean with two arrays: last, whose items hold only a title, and top, whose items hold
 * rank, name, tudi_no and income.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

public class DiscipleRank implements JSONBean {
	private static final long serialVersionUID = -4413871305917325340L;
	public NewModel[] last;// 最新动态
	public TopModel[] top;// 排行榜

	public static class NewModel implements JSONBean {
		private static final long serialVersionUID = 3326186401577066791L;
		public String title;
	}

	public static class TopModel implements JSONBean {
		private static final long serialVersionUID = -6931012547307335215L;
		/**
		 * Every field is a String, so any number in it stays text until a caller converts it.
		 */
		public String rank;
		public String name;
		public String tudi_no;
		public String income;
	}
}
