/*
 * A coupon read back from FavorStore's JSON, with flags for its row. setBrand points rowBrand at
 * the latest non-null brand, so a null brand keeps the earlier one, or the empty default, in
 * place.
 */
package cn.briletia.coupon.activity.profile;

import cn.briletia.api.model.Brand;
import cn.briletia.coupon.util.BrandedCoupon;

/** A favourite coupon as its row shows it; rowBrand is its brand, never null. */
public class FavorItem extends BrandedCoupon {
    boolean selectable;
    boolean hideArrow;
    Brand rowBrand = new Brand();

    @Override
    public void setBrand(Brand brand) {
        super.setBrand(brand);
        if (brand != null) {
            rowBrand = brand;
        }
    }

    public String getDescription() {
        return getName();
    }

    public String getDiscount() {
        // Null when extras is missing or has no discount entry; any other value is returned as its
        // toString.
        Object d = extras == null ? null : extras.get("discount");
        return d == null ? null : d.toString();
    }
}
