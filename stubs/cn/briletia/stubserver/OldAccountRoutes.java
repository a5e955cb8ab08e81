// Stand-in for the coupon server's older account API (/coupon3.7/old/): login, password, activation codes, purchased coupons, orders, payment notices and refunds.
package cn.briletia.stubserver;

import static cn.briletia.stubserver.OldRoutes.OLD;

import cn.briletia.stubserver.CouponServer.Reply;
import cn.briletia.stubserver.CouponServer.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Random;

/**
 * Replies {"result":code,"msg":text[,"data":...]}: 1 ok, 2 refused, 3 bad input, 4 not found,
 * 10 not logged in (send token, or account + password), 15 purchases not activated yet.
 * Orders stay UNPAID until the payment platform's call pay_notify(order_id) (only a test makes it).
 */
class OldAccountRoutes {
    static final int NOT_LOGGED_IN = 10;
    static final int NOT_ACTIVATED = 15;
    private static final Random RANDOM = new Random();

    static void register(CouponServer s) {
        s.route(OLD + "login", req -> {
            JSONObject a = AccountRoutes.byName(req.get("account"));
            if (a == null || !pwdMatches(a, req.get("password"))) {
                return code(2, "用户名或密码错误");
            }
            a.put("token", AccountRoutes.md5(a.getString("username") + RANDOM.nextLong()));
            JSONObject d = new JSONObject(true);
            d.put("account", a.getString("username"));
            d.put("name", a.getString("name") == null ? a.getString("username") : a.getString("name"));
            d.put("phone", a.getString("phone"));
            d.put("token", a.getString("token"));
            return OldRoutes.data(d);
        });
        s.route(OLD + "logout", req -> {
            JSONObject a = user(req);
            if (a != null) {
                a.remove("token");
            }
            return code(1, "");
        });
        s.route(OLD + "change_password", req -> {
            JSONObject a = AccountRoutes.byName(req.get("account"));
            if (a == null || !pwdMatches(a, req.get("old_password"))) {
                return code(2, "原密码错误");
            }
            String pwd = req.get("new_password", "");
            if (pwd.length() < 6) {
                return code(3, "新密码至少6位");
            }
            a.put("pwd", pwd.matches("[0-9a-fA-F]{32}") ? pwd.toLowerCase() : AccountRoutes.md5(pwd));
            a.remove("token");
            return code(1, "密码已修改");
        });
        // the activation code, sent to the account's phone
        s.route(OLD + "send_code", req -> {
            JSONObject a = user(req);
            if (a == null) {
                return code(NOT_LOGGED_IN, "请先登录");
            }
            String phone = req.get("phone", a.getString("phone"));
            if (phone == null || !phone.matches("1\\d{10}")) {
                return code(3, "手机号码不正确");
            }
            String c = String.format("%06d", RANDOM.nextInt(1000000));
            JSONObject codes = codes();
            JSONObject e = new JSONObject();
            e.put("code", c);
            e.put("username", a.getString("username"));
            codes.put(phone, e);
            System.out.println("[coupon stand-in] activation code for " + phone + ": " + c);
            return code(1, "验证码已发送");
        });
        s.route(OLD + "activate", req -> {
            JSONObject a = user(req);
            if (a == null) {
                return code(NOT_LOGGED_IN, "请先登录");
            }
            for (String phone : codes().keySet()) {
                JSONObject e = codes().getJSONObject(phone);
                if (e.getString("code").equals(req.get("code")) && a.getString("username").equals(e.getString("username"))) {
                    codes().remove(phone);
                    a.put("activated", true);
                    return code(1, "激活成功");
                }
            }
            return code(2, "激活码错误");
        });
        // the account's purchased coupons (expired ones marked so)
        s.route(OLD + "my_coupons", req -> {
            JSONObject a = user(req);
            if (a == null) {
                return code(NOT_LOGGED_IN, "请先登录");
            }
            if (!a.getBooleanValue("activated")) {
                return code(NOT_ACTIVATED, "您的账户尚未激活");
            }
            JSONArray out = new JSONArray();
            for (Object o : AccountRoutes.list(a, "purchased")) {
                out.add(record((JSONObject) o));
            }
            return OldRoutes.data(out);
        });
        // a purchase order: a coupon on sale (type 2), 1 to 10 of it, alipay or unionpay
        s.route(OLD + "order", req -> {
            JSONObject a = user(req);
            if (a == null) {
                return code(NOT_LOGGED_IN, "请先登录");
            }
            JSONObject c = CouponServer.find("coupons", "id", req.get("coupon_id"));
            if (c == null || !"团购".equals(c.getString("title")) || !CouponRoutes.valid(c, System.currentTimeMillis())) {
                return code(4, "该优惠券不可购买");
            }
            int quantity = req.getInt("quantity", 0);
            if (quantity < 1 || quantity > 10) {
                return code(3, "购买数量为1到10张");
            }
            String payType = req.get("pay_type", "");
            if (!payType.equals("alipay") && !payType.equals("unionpay")) {
                return code(3, "不支持的支付方式");
            }
            JSONArray orders = CouponServer.list("orders");
            BigDecimal total = CouponServer.amount(c.getString("price")).multiply(BigDecimal.valueOf(quantity));
            JSONObject order = new JSONObject(true);
            order.put("id", "O" + (1001 + orders.size()));
            order.put("account", a.getString("username"));
            order.put("coupon", c.getIntValue("id"));
            order.put("quantity", quantity);
            order.put("total", CouponServer.money(total));
            order.put("pay_type", payType);
            order.put("status", "UNPAID");
            order.put("time", CouponServer.now());
            orders.add(order);
            JSONObject d = new JSONObject(true);
            d.put("orderId", order.getString("id"));
            d.put("total", order.getString("total"));
            if (payType.equals("alipay")) {
                String str = "partner=\"stub\"&out_trade_no=\"" + order.getString("id") + "\"&subject=\"" + c.getString("detail")
                        + "\"&total_fee=\"" + order.getString("total") + "\"&notify_url=\"" + CouponServer.abs(OLD + "pay_notify") + "\"";
                d.put("orderString", str);
                d.put("sign", AccountRoutes.md5(str));
            } else {
                d.put("xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\"><merchantId>stub</merchantId>"
                        + "<merchantOrderId>" + order.getString("id") + "</merchantOrderId><merchantOrderTime>"
                        + order.getString("time").replaceAll("\\D", "") + "</merchantOrderTime><merchantOrderAmt>"
                        + total.movePointRight(2).intValue() + "</merchantOrderAmt></upomp>");
            }
            return OldRoutes.data(d);
        });
        s.route(OLD + "order_status", req -> {
            JSONObject order = CouponServer.find("orders", "id", req.get("order_id"));
            if (order == null) {
                return code(4, "没有这个订单");
            }
            return OldRoutes.data(order);
        });
        // the payment platform's notice that an order was paid: the coupons go to the account
        s.route(OLD + "pay_notify", req -> {
            JSONObject order = CouponServer.find("orders", "id", req.get("order_id"));
            if (order == null) {
                return code(4, "没有这个订单");
            }
            if (!"UNPAID".equals(order.getString("status"))) {
                return code(2, "订单已处理");
            }
            order.put("status", "PAID");
            JSONObject a = AccountRoutes.byName(order.getString("account"));
            JSONArray purchased = AccountRoutes.list(a, "purchased");
            JSONObject c = CouponServer.find("coupons", "id", order.getString("coupon"));
            JSONObject r = new JSONObject(true);
            r.put("id", purchased.size() + 1);
            r.put("coupon", order.getIntValue("coupon"));
            r.put("quantity", order.getIntValue("quantity"));
            r.put("post_price", order.getString("total"));
            r.put("status", "UNUSED");
            r.put("code", String.format("8%07d", RANDOM.nextInt(10000000)));
            r.put("order", order.getString("id"));
            purchased.add(r);
            AccountRoutes.message(a, "购买成功", "您已购买" + c.getString("detail") + " " + order.getIntValue("quantity") + "张。");
            return code(1, "");
        });
        s.route(OLD + "refund", req -> {
            JSONObject a = user(req);
            if (a == null) {
                return code(NOT_LOGGED_IN, "请先登录");
            }
            if (req.get("reason", "").trim().length() < 5) {
                return code(3, "退款原因至少5个字");
            }
            JSONObject r = null;
            for (Object o : AccountRoutes.list(a, "purchased")) {
                if (((JSONObject) o).getString("id").equals(req.get("record_id"))) {
                    r = (JSONObject) o;
                }
            }
            if (r == null) {
                return code(4, "没有这张优惠券");
            }
            if (!"UNUSED".equals(record(r).getString("status"))) {
                return code(2, "该优惠券不能退款");
            }
            r.put("status", "REFUND_IN_PROCESS");
            r.put("refund_reason", req.get("reason"));
            r.put("refund_time", CouponServer.now());
            return code(1, "退款申请已提交");
        });
    }

    /** The logged-in account: by token, or by account + password; null when neither matches. */
    static JSONObject user(Req req) {
        String token = req.get("token");
        if (token != null) {
            JSONObject a = CouponServer.find("accounts", "token", token);
            if (a != null) {
                return a;
            }
        }
        JSONObject a = AccountRoutes.byName(req.get("account"));
        return a != null && pwdMatches(a, req.get("password")) ? a : null;
    }

    /** The password as typed, or its md5. */
    static boolean pwdMatches(JSONObject a, String pwd) {
        return pwd != null && (a.getString("pwd").equalsIgnoreCase(pwd) || a.getString("pwd").equals(AccountRoutes.md5(pwd)));
    }

    static JSONObject record(JSONObject r) {
        JSONObject c = CouponServer.find("coupons", "id", r.getString("coupon"));
        JSONObject shop = CouponServer.find("shops", "id", c.getString("shop"));
        long deadline = CouponServer.millis(c.getString("end"));
        String status = r.getString("status");
        if ("UNUSED".equals(status) && deadline < System.currentTimeMillis()) {
            status = "EXPIRED";
        }
        JSONObject j = new JSONObject(true);
        j.put("id", r.getIntValue("id"));
        j.put("couponId", c.getIntValue("id"));
        j.put("couponName", c.getString("title") + "：" + c.getString("detail"));
        j.put("brandId", shop.getIntValue("id"));
        j.put("brandName", shop.getString("name"));
        j.put("quantity", r.getIntValue("quantity"));
        j.put("post_price", r.getString("post_price"));
        j.put("status", status);
        j.put("deadline", deadline);
        j.put("code", r.getString("code"));
        j.put("orderId", r.getString("order"));
        return j;
    }

    static Reply code(int code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("result", code);
        r.put("msg", msg);
        return Reply.json(r);
    }

    private static JSONObject codes() {
        JSONObject c = CouponServer.data().getJSONObject("activation_codes");
        if (c == null) {
            c = new JSONObject();
            CouponServer.data().put("activation_codes", c);
        }
        return c;
    }
}
