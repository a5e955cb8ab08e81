/*
 * A list of Message entries parsed from a JSON array, with getGenericClass supplying the element
 * class that erasure hides. Each getter keeps the field's underscores, so by JavaBeans naming
 * getMsg_id gives the property msg_id, which is the field's own name.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class MessageList extends ArrayList<MessageList.Message> implements
		JSONArrayBean<MessageList.Message> {
	private static final long serialVersionUID = 8920470916126640311L;

	@Override
	public Class<MessageList.Message> getGenericClass() {
		return MessageList.Message.class;
	}

	public static class Message implements JSONBean {
		private static final long serialVersionUID = -7313409561420658093L;
		public long msg_id;
		public String msg_title;
		public String msg_content;
		public String msg_img;
		/**
		 * Kept as the server's text; nothing here parses it into a time.
		 */
		public String msg_time;
		public String msg_url;
		public int msg_action;// 0:BDcoupon链接 1:浏览器 2:内置网页

		public long getMsg_id() {
			return msg_id;
		}

		public String getMsg_title() {
			return msg_title;
		}

		public String getMsg_content() {
			return msg_content;
		}

		public String getMsg_img() {
			return msg_img;
		}

		public String getMsg_time() {
			return msg_time;
		}

		public String getMsg_url() {
			return msg_url;
		}

		public int getMsg_action() {
			return msg_action;
		}
	}
}
