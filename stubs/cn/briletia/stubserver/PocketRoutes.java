// Stand-in for the coupon server's older password reset (/coupon3.7/old/reset_password): a new 6-digit password by SMS.
package cn.briletia.stubserver;

import static cn.briletia.stubserver.OldRoutes.OLD;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/** reset_password(phone): the account logging in by that phone gets a new password, kept (the SMS) in data "temp_passwords". */
class PocketRoutes {
    static void register(CouponServer s) {
        s.route(OLD + "reset_password", req -> {
            JSONObject a = AccountRoutes.byName(req.get("phone"));
            if (a == null) {
                return OldAccountRoutes.code(4, "该手机号码尚未注册");
            }
            String pwd = String.format("%06d", new Random().nextInt(1000000));
            a.put("pwd", AccountRoutes.md5(pwd));
            a.remove("token");
            JSONObject sent = CouponServer.data().getJSONObject("temp_passwords");
            if (sent == null) {
                CouponServer.data().put("temp_passwords", sent = new JSONObject());
            }
            sent.put(a.getString("username"), pwd);
            return OldAccountRoutes.code(1, "新密码已通过短信发送");
        });
    }
}
