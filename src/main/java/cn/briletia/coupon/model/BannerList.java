/*
 * A list bean of Banner items, each holding a link, an image and an int type.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class BannerList extends ArrayList<BannerList.Banner> implements
		JSONArrayBean<BannerList.Banner> {
	private static final long serialVersionUID = -1120397458036151526L;

	/**
	 * Reports Banner as the element class of this list, since the element type is not available
	 * from the class at runtime.
	 */
	@Override
	public Class<BannerList.Banner> getGenericClass() {
		return BannerList.Banner.class;
	}

	public static class Banner implements JSONBean {
		private static final long serialVersionUID = 5930021385431757062L;
		public String url;
		public String img;
		public int type;// 0:内置网页(可分享) 1:浏览器 3:BDcoupon链接

		public String getUrl() {
			return url;
		}

		public String getImg() {
			return img;
		}

		public int getType() {
			return type;
		}
	}
}
