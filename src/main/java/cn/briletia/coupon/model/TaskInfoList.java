/*
 * Reply of download_task_list and sign_task_list (see APIHelper), parsed from a JSON array into
 * TaskInfo entries; getGenericClass supplies the element class that erasure hides. Every field is
 * text except is_activated and livetime.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class TaskInfoList extends ArrayList<TaskInfoList.TaskInfo> implements
		JSONArrayBean<TaskInfoList.TaskInfo> {
	private static final long serialVersionUID = 2610394752104851637L;

	@Override
	public Class<TaskInfoList.TaskInfo> getGenericClass() {
		return TaskInfoList.TaskInfo.class;
	}

	public static class TaskInfo implements JSONBean {
		private static final long serialVersionUID = -4190633125089624871L;
		public String task_id;
		public String title;
		public String instruct;// 下载任务的说明
		public String status;// 签到任务的状态
		/**
		 * This is text, not a number, so parse it before doing sums.
		 */
		public String amount;// 奖励(元)
		public String icon;
		public String bundle_id;// 包名
		public String download_url;// apk地址
		public String url;
		public int is_activated;// 1:已激活
		/**
		 * The only field with no getter, so it is read through the public field.
		 */
		public int livetime;// 需要在前台运行的秒数

		public String getTask_id() {
			return task_id;
		}

		public String getTitle() {
			return title;
		}

		public String getInstruct() {
			return instruct;
		}

		public String getStatus() {
			return status;
		}

		public String getAmount() {
			return amount;
		}

		public String getIcon() {
			return icon;
		}

		public String getBundle_id() {
			return bundle_id;
		}

		public String getDownload_url() {
			return download_url;
		}

		public String getUrl() {
			return url;
		}

		public int getIs_activated() {
			return is_activated;
		}
	}
}
