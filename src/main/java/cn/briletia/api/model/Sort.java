/*
 * Holds one category as JSONUtils fills it from JSON; brands is parsed element by element into
 * Brand beans through the field's generic type.
 */
package cn.briletia.api.model;

import cn.briletia.common.json.JSONBean;

import java.util.List;

/**
 * A category with its first brands.
 */
public class Sort implements JSONBean {
	private static final long serialVersionUID = -8845921067219534370L;
	public int id;
	public String name;
	public int brandCount;
	public int limit;// 列表中显示的品牌数
	/**
	 * A JSON null element stays null in the list.
	 */
	public List<Brand> brands;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getBrandCount() {
		return brandCount;
	}

	public int getLimit() {
		return limit;
	}

	public List<Brand> getBrands() {
		return brands;
	}
}
