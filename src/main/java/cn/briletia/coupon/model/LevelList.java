/*
 * A list of Level entries parsed from a JSON array; each Level keeps its level, name, condition
 * and reward as text.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;

import java.util.ArrayList;

public class LevelList extends ArrayList<LevelList.Level> implements
		JSONArrayBean<LevelList.Level> {
	private static final long serialVersionUID = 1852016383201954415L;

	/**
	 * Generics are erased at runtime, so this reports the element class that the list holds.
	 */
	@Override
	public Class<LevelList.Level> getGenericClass() {
		return LevelList.Level.class;
	}

	public static class Level implements JSONBean {
		private static final long serialVersionUID = -7804932119377040961L;
		public String level;
		public String name;
		public String condition;// 升级条件
		public String reward;
	}
}
