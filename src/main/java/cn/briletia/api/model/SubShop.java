package cn.briletia.api.model;

/**
 * A branch as the brand's branch list gives it; shown on the map as a {@link Shop}.
 */
public class SubShop extends Shop {
	private static final long serialVersionUID = -310749302651946720L;
}
