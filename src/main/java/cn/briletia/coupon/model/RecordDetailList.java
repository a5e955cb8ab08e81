/*
 * A list of balance changes parsed from a JSON array, one RecordDetail each; getGenericClass
 * supplies the element class that erasure hides.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class RecordDetailList extends ArrayList<RecordDetailList.RecordDetail>
		implements JSONArrayBean<RecordDetailList.RecordDetail> {
	private static final long serialVersionUID = -6625023306547107451L;

	@Override
	public Class<RecordDetailList.RecordDetail> getGenericClass() {
		return RecordDetailList.RecordDetail.class;
	}

	public static class RecordDetail implements JSONBean {
		private static final long serialVersionUID = 4709517384520139981L;
		public String time;
		public String info;
		/**
		 * This is text while money is a double, so parse it before doing sums with money.
		 */
		public String current_balance;// 变动后的余额
		public double money;// 收入为正, 提现为负
		/**
		 * Repeats what the sign of money shows; nothing here checks that the two agree.
		 */
		public int type;// 1:收入 2:提现

		public String getTime() {
			return time;
		}

		public String getInfo() {
			return info;
		}

		public String getCurrent_balance() {
			return current_balance;
		}

		public double getMoney() {
			return money;
		}

		public int getType() {
			return type;
		}
	}
}
