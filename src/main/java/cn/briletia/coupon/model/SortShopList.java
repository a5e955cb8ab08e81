/*
 * A list of ShopModel that returns ShopModel.class from getGenericClass, giving JSONArrayBean code
 * the element type at runtime, which generics alone erase.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONArrayBean;

import java.util.ArrayList;

public class SortShopList extends ArrayList<ShopModel> implements
        JSONArrayBean<ShopModel> {
    private static final long serialVersionUID = -8470127831742179168L;

    @Override
    public Class<ShopModel> getGenericClass() {
        return ShopModel.class;
    }
}
