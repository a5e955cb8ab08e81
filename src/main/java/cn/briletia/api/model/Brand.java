package cn.briletia.api.model;

import cn.briletia.common.json.JSONBean;

/**
 * A brand (the older screens call it shop): its logo, description and branch count.
 */
public class Brand implements JSONBean {
	private static final long serialVersionUID = 5283910471264012371L;
	public int id;
	public String name;
	public String logo_url;
	public String shop_desc;
	public int sub_shop_count;// 门店数

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public String getShop_desc() {
		return shop_desc;
	}

	public int getSub_shop_count() {
		return sub_shop_count;
	}
}
