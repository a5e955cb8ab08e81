/*
 * Code 1 means the reply's data is a JSON array of records, and they replace what CouponDb holds
 * for the current account name; any other code leaves the database alone and is returned
 * unchanged.
 */
package cn.briletia.coupon.activity.profile;

import android.content.Context;

import cn.briletia.coupon.model.MCouponRecord;
import cn.briletia.coupon.task.AccountTask;

import com.alibaba.fastjson.JSONArray;

/** Loads the account's purchased coupons from the server into the CouponDb. */
class RefreshCouponsTask extends AccountTask {
    static final int NOT_ACTIVATED = 15;
    private final CouponDb db;

    RefreshCouponsTask(Context context, CouponDb db) {
        super(context);
        this.db = db;
    }

    @Override
    protected Object load() throws Exception {
        int code = call("my_coupons", "");
        if (code == 1) {
            db.saveCoupons(PurchasedCoupons.getAccountName(context), ((JSONArray) data).toJavaList(MCouponRecord.class));
        }
        return code;
    }
}
