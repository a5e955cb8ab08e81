// Stand-in for the coupon server's coupon API: shops by city and category, coupons, branches, banners, messages, versions.
package cn.briletia.stubserver;

import static cn.briletia.stubserver.CouponServer.API;
import static cn.briletia.stubserver.CouponServer.VIEW;
import static cn.briletia.stubserver.CouponServer.abs;

import cn.briletia.stubserver.CouponServer.Fail;
import cn.briletia.stubserver.CouponServer.Reply;
import cn.briletia.stubserver.CouponServer.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class CouponRoutes {

    static void register(CouponServer s) {
        // ShopList: per category, the shops with a branch in the city (the first few; sort_shopno counts all)
        s.route(API + "shop_list", req -> {
            int city = city(req);
            int max = CouponServer.data().getIntValue("home_shops_per_category");
            JSONArray out = new JSONArray();
            for (Object o : CouponServer.list("categories")) {
                JSONObject cat = (JSONObject) o;
                List<JSONObject> shops = shops(cat.getIntValue("id"), city);
                if (shops.isEmpty()) {
                    continue;
                }
                JSONObject c = new JSONObject(true);
                c.put("sort_id", cat.getString("id"));
                c.put("sort_name", cat.getString("name"));
                c.put("sort_icon", abs(cat.getString("icon")));
                c.put("sort_shopno", shops.size());
                JSONArray list = new JSONArray();
                for (JSONObject shop : shops.subList(0, max > 0 ? Math.min(max, shops.size()) : shops.size())) {
                    list.add(shopModel(shop, city));
                }
                c.put("shop_list", list);
                out.add(c);
            }
            return Reply.json(out);
        });
        // CouponConfig: the city's banners
        s.route(API + "coupon_config", req -> {
            int city = city(req);
            JSONArray banners = new JSONArray();
            for (Object o : CouponServer.list("banners")) {
                JSONObject b = (JSONObject) o;
                if (b.getIntValue("city") == 0 || b.getIntValue("city") == city) {
                    JSONObject j = new JSONObject(true);
                    j.put("banner_img", abs(b.getString("img")));
                    j.put("banner_url", abs(b.getString("url")));
                    j.put("banner_action", b.getIntValue("action"));
                    banners.add(j);
                }
            }
            JSONObject out = new JSONObject(true);
            out.put("banner_list", banners);
            return Reply.json(out);
        });
        // SortShopList: every shop of a category in the city
        s.route(API + "sort_shop_list", req -> {
            String sortId = req.need("sort_id");
            if (CouponServer.find("categories", "id", sortId) == null) {
                throw new Fail(404, "没有这个分类");
            }
            int city = city(req);
            JSONArray out = new JSONArray();
            for (JSONObject shop : shops(Integer.parseInt(sortId), city)) {
                out.add(shopModel(shop, city));
            }
            return Reply.json(out);
        });
        // CouponList: the shop's coupons usable in the city (expired and future ones too: the app filters)
        s.route(API + "coupon_list", req -> {
            JSONObject shop = shop(req.need("shop_id"));
            int city = city(req);
            JSONArray coupons = new JSONArray();
            for (Object o : CouponServer.list("coupons")) {
                JSONObject c = (JSONObject) o;
                if (c.getIntValue("shop") == shop.getIntValue("id") && !branches(c, city).isEmpty()) {
                    coupons.add(couponModel(c, city));
                }
            }
            JSONObject out = new JSONObject(true);
            out.put("couponlist", coupons);
            JSONArray info = new JSONArray();
            info.add(shopModel(shop, city));
            out.put("shopinfo", info);
            return Reply.json(out);
        });
        // SubShopList: the branches in the city where the coupon is honoured
        s.route(API + "sub_shop_list", req -> {
            JSONObject coupon = CouponServer.find("coupons", "id", req.need("coupon_id"));
            if (coupon == null) {
                throw new Fail(404, "没有这张优惠券");
            }
            JSONArray out = new JSONArray();
            for (JSONObject b : branches(coupon, city(req))) {
                JSONObject j = new JSONObject(true);
                j.put("subshop_id", b.getString("id"));
                j.put("subshop_name", b.getString("name"));
                j.put("subshop_addr", b.getString("addr"));
                j.put("subshop_tel", b.getString("tel"));
                j.put("subshop_longitude", b.getDoubleValue("lng"));
                j.put("subshop_latitude", b.getDoubleValue("lat"));
                out.add(j);
            }
            return Reply.json(out);
        });
        // MessageList: published messages for the city, and the account's own, newest first
        s.route(API + "message_list", req -> {
            int city = city(req);
            long now = System.currentTimeMillis();
            List<JSONObject> all = new ArrayList<>();
            for (Object o : CouponServer.list("messages")) {
                JSONObject m = (JSONObject) o;
                if ((m.getIntValue("city") == 0 || m.getIntValue("city") == city)
                        && CouponServer.millis(m.getString("time")) <= now) {
                    all.add(m);
                }
            }
            JSONObject account = AccountRoutes.known(req);
            if (account != null && account.getJSONArray("messages") != null) {
                for (Object o : account.getJSONArray("messages")) {
                    all.add((JSONObject) o);
                }
            }
            all.sort((a, b) -> Long.compare(b.getLongValue("id"), a.getLongValue("id")));
            JSONArray out = new JSONArray();
            for (JSONObject m : all) {
                JSONObject j = new JSONObject(true);
                j.put("msg_id", m.getLongValue("id"));
                j.put("msg_title", m.getString("title"));
                j.put("msg_content", m.getString("content"));
                j.put("msg_img", abs(m.getString("img")));
                j.put("msg_time", m.getString("time"));
                j.put("msg_url", abs(m.getString("url")));
                j.put("msg_action", m.getIntValue("action"));
                out.add(j);
            }
            return Reply.json(out);
        });
        // NewVersion: the newest version against the app's version code
        s.route(API + "check_version", req -> {
            JSONObject latest = null;
            for (Object o : CouponServer.list("versions")) {
                JSONObject v = (JSONObject) o;
                if (latest == null || v.getIntValue("code") > latest.getIntValue("code")) {
                    latest = v;
                }
            }
            int mine = req.getInt("version", 0);
            boolean newer = latest != null && latest.getIntValue("code") > mine;
            JSONObject out = new JSONObject(true);
            out.put("need_update", newer);
            out.put("version_code", latest == null ? mine : latest.getIntValue("code"));
            out.put("version_name", latest == null ? "" : latest.getString("name"));
            out.put("download_url", newer ? abs("/files/apk/" + latest.getString("file")) : "");
            out.put("release_note", newer ? latest.getString("note") : "");
            return Reply.json(out);
        });
        // a message's page (action 2)
        s.route(VIEW + "message.php", req -> {
            String id = req.need("id");
            JSONObject m = CouponServer.find("messages", "id", id);
            JSONObject account = AccountRoutes.known(req);
            if (m == null && account != null) {
                for (Object o : AccountRoutes.list(account, "messages")) {
                    if (id.equals(((JSONObject) o).getString("id"))) {
                        m = (JSONObject) o;
                    }
                }
            }
            if (m == null) {
                throw new Fail(404, "没有这条消息");
            }
            return Reply.html(m.getString("title"), "<p>" + m.getString("time") + "</p><p>" + m.getString("content") + "</p>");
        });
        // the shop's page (banner, message and shop links of action 1/2)
        s.route(VIEW + "shop.php", req -> {
            JSONObject shop = shop(req.need("shop_id"));
            int city = city(req);
            StringBuilder b = new StringBuilder("<p>" + shop.getString("desc") + "</p><ul>");
            long now = System.currentTimeMillis();
            for (Object o : CouponServer.list("coupons")) {
                JSONObject c = (JSONObject) o;
                if (c.getIntValue("shop") == shop.getIntValue("id") && valid(c, now) && !branches(c, city).isEmpty()) {
                    b.append("<li>").append(c.getString("title")).append("：").append(c.getString("detail"))
                            .append("（至").append(c.getString("end")).append("）</li>");
                }
            }
            b.append("</ul><ul>");
            for (JSONObject br : branches(shop, city)) {
                b.append("<li>").append(br.getString("name")).append(" ").append(br.getString("addr")).append("</li>");
            }
            return Reply.html(shop.getString("name"), b.append("</ul>").toString());
        });
    }

    static int city(Req req) {
        return req.getInt("city_id", 1);
    }

    static JSONObject shop(String id) {
        JSONObject shop = CouponServer.find("shops", "id", id);
        if (shop == null) {
            throw new Fail(404, "没有这个商家");
        }
        return shop;
    }

    /** The shops of a category (0: all) with a branch in the city. */
    static List<JSONObject> shops(int category, int city) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : CouponServer.list("shops")) {
            JSONObject shop = (JSONObject) o;
            if ((category == 0 || shop.getIntValue("category") == category) && !branches(shop, city).isEmpty()) {
                out.add(shop);
            }
        }
        return out;
    }

    /** A shop's branches in the city, or a coupon's (its own list, else all its shop's). */
    static List<JSONObject> branches(JSONObject shopOrCoupon, int city) {
        JSONObject shop = shopOrCoupon.containsKey("shop")
                ? CouponServer.find("shops", "id", shopOrCoupon.getString("shop")) : shopOrCoupon;
        JSONArray only = shopOrCoupon == shop ? null : shopOrCoupon.getJSONArray("branches");
        List<JSONObject> out = new ArrayList<>();
        for (Object o : shop.getJSONArray("branches")) {
            JSONObject b = (JSONObject) o;
            if (b.getIntValue("city") == city && (only == null || only.contains(b.getIntValue("id")))) {
                out.add(b);
            }
        }
        return out;
    }

    static boolean valid(JSONObject coupon, long now) {
        return CouponServer.millis(coupon.getString("start")) < now && now < CouponServer.millis(coupon.getString("end"));
    }

    static JSONObject shopModel(JSONObject shop, int city) {
        String id = shop.getString("id");
        int action = shop.getIntValue("action");
        JSONObject j = new JSONObject(true);
        j.put("shop_id", id);
        j.put("shop_name", shop.getString("name"));
        j.put("shop_icon", abs(shop.getString("icon") != null ? shop.getString("icon") : "/files/img/shop_" + id + ".png"));
        j.put("shop_action", action);
        j.put("shop_url", action == 0 ? "BDcoupon://couponopenshop?shopid=" + id : abs(VIEW + "shop.php?shop_id=" + id));
        // the tag shows the kind of the shop's first coupon valid now; none, no tag
        String tag = "";
        long now = System.currentTimeMillis();
        for (Object o : CouponServer.list("coupons")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("shop").equals(id) && valid(c, now) && !branches(c, city).isEmpty()) {
                tag = abs("/files/img/tag_" + Math.abs(c.getString("title").hashCode()) + ".png");
                break;
            }
        }
        j.put("tag_url", tag);
        boolean takeout = shop.getBooleanValue("takeout");
        j.put("takeout_url", takeout ? abs(VIEW + "shop.php?shop_id=" + id + "&takeout=1") : "");
        j.put("show_takeout", takeout);
        return j;
    }

    static JSONObject couponModel(JSONObject c, int city) {
        String pic = c.getString("pic") != null ? c.getString("pic") : "coupon_" + c.getString("id");
        JSONObject j = new JSONObject(true);
        j.put("coupon_id", c.getString("id"));
        j.put("subshop_no", String.valueOf(branches(c, city).size()));
        j.put("coupon_title", c.getString("title"));
        j.put("coupon_detail", c.getString("detail"));
        j.put("coupon_start_date", c.getString("start"));
        j.put("coupon_end_date", c.getString("end"));
        j.put("coupon_small_pic", abs("/files/img/" + pic + "_s.png"));
        j.put("coupon_big_pic", abs("/files/img/" + pic + ".png"));
        j.put("coupon_price", c.getString("price"));
        j.put("coupon_original_price", c.getString("original_price"));
        j.put("coupon_discount", c.getString("discount"));
        return j;
    }
}
