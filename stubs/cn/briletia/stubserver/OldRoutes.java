// Stand-in for the coupon server's older API (/coupon3.7/old/): cities, sorts, brands, nearby brands, coupons and branches, from the same shops and coupons.
package cn.briletia.stubserver;

import static cn.briletia.stubserver.CouponServer.abs;

import cn.briletia.stubserver.CouponServer.Reply;
import cn.briletia.stubserver.CouponServer.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies are {"result":code,"data":...}: 1 success, 12 nothing found, 312 the fix lies in another
 * city than the selected one, 404 no such id. Brands are the shops, sorts the categories.
 */
class OldRoutes {
    static final String OLD = "/coupon3.7/old/";
    static final int PAGE_SIZE = 10;
    /** Branches nearer than this count as nearby (meters). */
    static final double NEAR = 10000;

    static void register(CouponServer s) {
        s.route(OLD + "cities", req -> {
            JSONArray out = new JSONArray();
            for (Object o : CouponServer.list("cities")) {
                JSONObject c = (JSONObject) o;
                JSONObject j = new JSONObject(true);
                j.put("id", c.getIntValue("id"));
                j.put("name", c.getString("name"));
                j.put("province", c.getString("province"));
                j.put("latitude", c.getDoubleValue("lat"));
                j.put("longitude", c.getDoubleValue("lng"));
                out.add(j);
            }
            return data(out);
        });
        // sorts of the city with their first brands
        s.route(OLD + "sorts", req -> {
            int city = CouponRoutes.city(req);
            int limit = CouponServer.data().getIntValue("home_shops_per_category");
            JSONArray out = new JSONArray();
            for (Object o : CouponServer.list("categories")) {
                JSONObject cat = (JSONObject) o;
                List<JSONObject> shops = CouponRoutes.shops(cat.getIntValue("id"), city);
                if (shops.isEmpty()) {
                    continue;
                }
                JSONObject j = new JSONObject(true);
                j.put("id", cat.getIntValue("id"));
                j.put("name", cat.getString("name"));
                j.put("brandCount", shops.size());
                j.put("limit", limit);
                JSONArray brands = new JSONArray();
                for (JSONObject shop : shops.subList(0, Math.min(limit, shops.size()))) {
                    brands.add(brand(shop, city));
                }
                j.put("brands", brands);
                out.add(j);
            }
            return out.isEmpty() ? result(12) : data(out);
        });
        // a sort's brands, a page at a time: param {"sort_id":N}, page from 1
        s.route(OLD + "sort_brands", req -> {
            int city = CouponRoutes.city(req);
            int sortId = req.jsonParam().getIntValue("sort_id");
            if (CouponServer.find("categories", "id", sortId) == null) {
                return result(404);
            }
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject shop : CouponRoutes.shops(sortId, city)) {
                all.add(brand(shop, city));
            }
            return page(all, req, req.getInt("page_size", PAGE_SIZE));
        });
        // the brands with a branch near the fix, nearest first
        s.route(OLD + "nearby", req -> {
            double lat = Double.parseDouble(req.get("lat", "NaN"));
            double lng = Double.parseDouble(req.get("lng", "NaN"));
            if (Double.isNaN(lat) || Double.isNaN(lng)) {
                return result(18);
            }
            int city = CouponRoutes.city(req);
            JSONObject located = null;
            for (Object o : CouponServer.list("cities")) {
                JSONObject c = (JSONObject) o;
                if (located == null || distance(lat, lng, c) < distance(lat, lng, located)) {
                    located = c;
                }
            }
            if (located != null && located.getIntValue("id") != city && distance(lat, lng, located) < 100000) {
                JSONObject r = new JSONObject(true);
                r.put("result", 312);
                r.put("located_city", located.getIntValue("id"));
                return Reply.json(r);
            }
            List<JSONObject> near = new ArrayList<>();
            for (JSONObject shop : CouponRoutes.shops(0, city)) {
                JSONArray subs = new JSONArray();
                double nearest = Double.MAX_VALUE;
                for (JSONObject b : CouponRoutes.branches(shop, city)) {
                    double d = distance(lat, lng, b);
                    if (d <= NEAR) {
                        JSONObject sub = subShop(b);
                        sub.put("distance", (int) d);
                        subs.add(sub);
                        nearest = Math.min(nearest, d);
                    }
                }
                if (!subs.isEmpty()) {
                    subs.sort((x, y) -> ((JSONObject) x).getIntValue("distance") - ((JSONObject) y).getIntValue("distance"));
                    JSONObject j = brand(shop, city);
                    j.put("nearSubShopsCount", subs.size());
                    j.put("nearSubShops", subs);
                    j.put("distance", (int) nearest);
                    near.add(j);
                }
            }
            near.sort((x, y) -> x.getIntValue("distance") - y.getIntValue("distance"));
            return page(near, req, req.getInt("page_size", PAGE_SIZE));
        });
        s.route(OLD + "brand", req -> {
            JSONObject shop = CouponServer.find("shops", "id", req.get("brand_id"));
            return shop == null ? result(404) : data(brand(shop, CouponRoutes.city(req)));
        });
        // a branch, by its id
        s.route(OLD + "shop", req -> {
            for (Object o : CouponServer.list("shops")) {
                for (Object b : ((JSONObject) o).getJSONArray("branches")) {
                    if (((JSONObject) b).getString("id").equals(req.get("shop_id"))) {
                        return data(subShop((JSONObject) b));
                    }
                }
            }
            return result(404);
        });
        // the brand's coupons usable now in the city
        s.route(OLD + "coupons", req -> {
            JSONObject shop = CouponServer.find("shops", "id", req.get("brand_id"));
            if (shop == null) {
                return result(404);
            }
            int city = CouponRoutes.city(req);
            long now = System.currentTimeMillis();
            JSONArray out = new JSONArray();
            for (Object o : CouponServer.list("coupons")) {
                JSONObject c = (JSONObject) o;
                if (c.getIntValue("shop") == shop.getIntValue("id") && CouponRoutes.valid(c, now)
                        && !CouponRoutes.branches(c, city).isEmpty()) {
                    out.add(coupon(c));
                }
            }
            return out.isEmpty() ? result(12) : data(out);
        });
        // the saved coupons' current state (ids=1,2,..): each as now served, or {id, removed:true} when gone or expired
        s.route(OLD + "coupon_sync", req -> {
            JSONArray out = new JSONArray();
            long now = System.currentTimeMillis();
            for (String id : req.get("ids", "").split(",")) {
                if (id.trim().isEmpty()) {
                    continue;
                }
                JSONObject c = CouponServer.find("coupons", "id", id.trim());
                if (c != null && CouponServer.millis(c.getString("end")) > now) {
                    out.add(coupon(c));
                } else {
                    JSONObject gone = new JSONObject(true);
                    gone.put("id", Integer.parseInt(id.trim()));
                    gone.put("removed", true);
                    out.add(gone);
                }
            }
            return data(out);
        });
        // the brand's (or one coupon's) branches in the city, nearest first when there is a fix
        s.route(OLD + "sub_shops", req -> {
            int city = CouponRoutes.city(req);
            JSONObject owner = req.getInt("coupon_id", 0) > 0 ? CouponServer.find("coupons", "id", req.get("coupon_id"))
                    : CouponServer.find("shops", "id", req.get("brand_id"));
            if (owner == null) {
                return result(404);
            }
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : CouponRoutes.branches(owner, city)) {
                JSONObject sub = subShop(b);
                if (req.get("lat") != null && req.get("lng") != null) {
                    sub.put("distance", (int) distance(Double.parseDouble(req.get("lat")), Double.parseDouble(req.get("lng")), b));
                }
                out.add(sub);
            }
            out.sort((x, y) -> x.getIntValue("distance") - y.getIntValue("distance"));
            return page(out, req, req.getInt("page_size", PAGE_SIZE));
        });
    }

    static JSONObject brand(JSONObject shop, int city) {
        JSONObject j = new JSONObject(true);
        j.put("id", shop.getIntValue("id"));
        j.put("name", shop.getString("name"));
        j.put("logo_url", abs(shop.getString("icon") != null ? shop.getString("icon") : "/files/img/shop_" + shop.getString("id") + ".png"));
        j.put("shop_desc", shop.getString("desc"));
        j.put("sub_shop_count", CouponRoutes.branches(shop, city).size());
        return j;
    }

    static JSONObject subShop(JSONObject b) {
        JSONObject j = new JSONObject(true);
        j.put("id", b.getIntValue("id"));
        j.put("name", b.getString("name"));
        j.put("address", b.getString("addr"));
        j.put("phone", b.getString("tel"));
        j.put("latitude", b.getDoubleValue("lat"));
        j.put("longitude", b.getDoubleValue("lng"));
        return j;
    }

    /** Type 2: bought ("团购", sold until its end); type 1: shown and used at the shop. */
    static JSONObject coupon(JSONObject c) {
        String pic = c.getString("pic") != null ? c.getString("pic") : "coupon_" + c.getString("id");
        boolean bought = "团购".equals(c.getString("title"));
        JSONObject j = new JSONObject(true);
        j.put("id", c.getIntValue("id"));
        j.put("shopId", c.getIntValue("shop"));
        j.put("name", c.getString("title") + "：" + c.getString("detail"));
        j.put("imageUrl", abs("/files/img/" + pic + ".png"));
        j.put("thumbnailUrl", abs("/files/img/" + pic + "_s.png"));
        j.put("price", c.getString("price"));
        j.put("originalPrice", c.getString("original_price"));
        j.put("type", bought ? 2 : 1);
        j.put("useLimit", c.getIntValue("use_limit"));
        j.put("startDate", c.getString("start"));
        j.put("endDate", c.getString("end"));
        j.put("expireTime", CouponServer.millis(c.getString("end")));
        j.put("saleEndTime", bought ? CouponServer.millis(c.getString("end")) : 0);
        JSONObject extras = new JSONObject();
        extras.put("details", c.getString("detail"));
        j.put("extras", extras);
        return j;
    }

    static double distance(double lat, double lng, JSONObject place) {
        double r = 6371000;
        double p1 = Math.toRadians(lat);
        double p2 = Math.toRadians(place.getDoubleValue("lat"));
        double dp = p2 - p1;
        double dl = Math.toRadians(place.getDoubleValue("lng") - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static Reply page(List<JSONObject> all, Req req, int size) {
        if (all.isEmpty()) {
            return result(12);
        }
        int page = Math.max(1, req.getInt("page", 1));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        JSONObject r = new JSONObject(true);
        r.put("result", 1);
        r.put("data", new JSONArray(new ArrayList<Object>(all.subList(from, to))));
        r.put("has_more", to < all.size());
        r.put("total", all.size());
        return Reply.json(r);
    }

    static Reply data(Object data) {
        JSONObject r = new JSONObject(true);
        r.put("result", 1);
        r.put("data", data);
        return Reply.json(r);
    }

    static Reply result(int code) {
        JSONObject r = new JSONObject(true);
        r.put("result", code);
        return Reply.json(r);
    }
}
