// Stand-in for the coupon server's other older requests (/coupon3.7/old/): notices, feedback, version, more apps, Wi-Fi portal, restaurant booking, e-mailed coupons; and the Samsung Wallet ticket API (/tkt/tickets).
package cn.briletia.stubserver;

import static cn.briletia.stubserver.CouponServer.abs;
import static cn.briletia.stubserver.OldAccountRoutes.code;
import static cn.briletia.stubserver.OldRoutes.OLD;

import cn.briletia.stubserver.CouponServer.Reply;
import cn.briletia.stubserver.CouponServer.Req;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;

class OldMiscRoutes {

    static void register(CouponServer s) {
        // published notices newer than since_id
        s.route(OLD + "notices", req -> {
            int since = req.getInt("since_id", 0);
            long now = System.currentTimeMillis();
            JSONArray out = new JSONArray();
            for (Object o : CouponServer.list("notices")) {
                JSONObject n = (JSONObject) o;
                if (n.getIntValue("id") > since && CouponServer.millis(n.getString("time")) <= now) {
                    JSONObject j = new JSONObject(true);
                    j.put("id", n.getIntValue("id"));
                    j.put("title", n.getString("title"));
                    j.put("message", n.getString("message"));
                    j.put("url", abs(n.getString("url")));
                    j.put("time", n.getString("time"));
                    out.add(j);
                }
            }
            return out.isEmpty() ? code(12, "没有新消息") : OldRoutes.data(out);
        });
        // a notice's confirmation of a purchased coupon's use: coupon id and its code
        s.route(OLD + "confirm_data", req -> {
            for (Object a : CouponServer.list("accounts")) {
                for (Object o : AccountRoutes.list((JSONObject) a, "purchased")) {
                    JSONObject r = (JSONObject) o;
                    if (r.getString("coupon").equals(req.get("coupon_id")) && r.getString("code").equals(req.get("code"))) {
                        if (!"UNUSED".equals(OldAccountRoutes.record(r).getString("status"))) {
                            return code(2, "该优惠券已不能使用");
                        }
                        r.put("status", "USED");
                        return code(1, "已确认使用");
                    }
                }
            }
            return code(4, "没有这张优惠券");
        });
        s.route(OLD + "feedback", req -> {
            String content = req.get("content", "").trim();
            if (content.length() < 2 || content.length() > 300) {
                return code(3, "反馈内容为2到300个字");
            }
            JSONObject f = new JSONObject(true);
            f.put("content", content);
            f.put("contact", req.get("contact", ""));
            f.put("time", CouponServer.now());
            CouponServer.list("feedbacks").add(f);
            return code(1, "感谢您的反馈");
        });
        // VersionInfo against the app's version code: updateFlag/updateType 0 none, 1 newer
        s.route(OLD + "version", req -> {
            JSONObject latest = null;
            for (Object o : CouponServer.list("versions")) {
                JSONObject v = (JSONObject) o;
                if (latest == null || v.getIntValue("code") > latest.getIntValue("code")) {
                    latest = v;
                }
            }
            int flag = latest != null && latest.getIntValue("code") > req.getInt("version", 0) ? 1 : 0;
            JSONObject d = new JSONObject(true);
            d.put("updateFlag", flag);
            d.put("updateType", flag);
            d.put("version", latest == null ? "" : latest.getString("name"));
            d.put("description", flag == 0 ? "" : latest.getString("note"));
            d.put("downloadUrl", flag == 0 ? "" : abs("/files/apk/" + latest.getString("file")));
            return OldRoutes.data(d);
        });
        // ExchangeResult: the more-apps list (method 1 = list)
        s.route(OLD + "apps", req -> {
            JSONArray apps = new JSONArray();
            for (Object o : CouponServer.list("apps")) {
                JSONObject a = (JSONObject) o;
                JSONObject j = new JSONObject(true);
                j.put("id", a.getIntValue("id"));
                j.put("name", a.getString("name"));
                j.put("description", a.getString("desc"));
                j.put("packageName", a.getString("package"));
                j.put("icon", abs(a.getString("icon")));
                j.put("url", abs("/files/apk/" + a.getString("apk")));
                apps.add(j);
            }
            JSONObject d = new JSONObject(true);
            d.put("method", 1);
            d.put("apps", apps);
            return OldRoutes.data(d);
        });
        // a brand's booking info and its bookable branches in the city
        s.route(OLD + "fantong_shop", req -> {
            JSONObject f = CouponServer.find("fantong", "shop", req.get("brand_id"));
            if (f == null) {
                return code(12, "该商家暂不支持订座");
            }
            JSONObject shop = CouponServer.find("shops", "id", f.getString("shop"));
            JSONObject info = new JSONObject(true);
            info.put("picUrl", abs("/files/img/fantong_" + shop.getString("id") + ".png"));
            info.put("introduction", shop.getString("desc") + "。" + f.getString("info"));
            JSONArray locations = new JSONArray();
            for (JSONObject b : CouponRoutes.branches(shop, CouponRoutes.city(req))) {
                JSONObject l = new JSONObject(true);
                l.put("subName", b.getString("name"));
                l.put("fantongInformation", b.getString("addr") + " " + b.getString("tel") + "，" + f.getString("info"));
                l.put("fantongDiscount", f.getString("discount"));
                l.put("fantongBid", b.getString("id"));
                locations.add(l);
            }
            JSONObject d = new JSONObject(true);
            d.put("info", info);
            d.put("locations", locations);
            return OldRoutes.data(d);
        });
        // a booking (param = FantongBook.toString(), snake_case or camelCase keys): party of 2-8, a mobile, a time from now to 7 days on
        s.route(OLD + "book", req -> {
            JSONObject b = req.jsonParam();
            if (b.isEmpty()) {
                b = req.jsonBody();
            }
            for (String[] k : new String[][] {{"eat_time", "eatTime"}, {"is_room", "isRoom"}, {"booker_sex", "bookerSex"}, {"booker_phone", "bookerPhone"}}) {
                if (b.containsKey(k[0]) && !b.containsKey(k[1])) {
                    b.put(k[1], b.get(k[0]));
                }
            }
            String bid = b.getString("bid");
            boolean known = false;
            for (Object o : CouponServer.list("fantong")) {
                for (Object br : CouponServer.find("shops", "id", ((JSONObject) o).getString("shop")).getJSONArray("branches")) {
                    known |= ((JSONObject) br).getString("id").equals(bid);
                }
            }
            if (!known) {
                return code(4, "该门店不支持订座");
            }
            int number = b.getIntValue("number");
            if (number < 2 || number > 8) {
                return code(3, "就餐人数为2到8人");
            }
            if (b.getString("bookerPhone") == null || !b.getString("bookerPhone").matches("1\\d{10}")) {
                return code(3, "手机号码不正确");
            }
            if (b.getString("booker") == null || b.getString("booker").trim().isEmpty()) {
                return code(3, "请填写联系人");
            }
            long eat = eatTime(b.get("eatTime"));
            long now = System.currentTimeMillis();
            if (eat < now - 60000 || eat > now + 7 * 24 * 3600 * 1000L) {
                return code(3, "就餐时间需在7天之内");
            }
            JSONArray bookings = CouponServer.list("bookings");
            b.put("id", bookings.size() + 1);
            b.put("time", CouponServer.now());
            bookings.add(b);
            JSONObject d = new JSONObject();
            d.put("bookId", b.getIntValue("id"));
            return OldRoutes.data(d);
        });
        // e-mails the chosen coupons: param [{"couponId":N,"count":M}], at most 60 tickets
        s.route(OLD + "send_coupons", req -> {
            String email = req.get("email", "");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return code(3, "邮箱地址不正确");
            }
            JSONArray items;
            try {
                items = JSON.parseArray(req.get("param", "[]"));
            } catch (Exception e) {
                items = new JSONArray();
            }
            int total = 0;
            for (Object o : items) {
                JSONObject i = (JSONObject) o;
                if (CouponServer.find("coupons", "id", i.getString("couponId")) == null) {
                    return code(4, "没有这张优惠券");
                }
                total += i.getIntValue("count");
            }
            if (total < 1 || total > 60) {
                return code(3, "每次可发送1到60张");
            }
            JSONObject mail = new JSONObject(true);
            mail.put("email", email);
            mail.put("coupons", items);
            mail.put("tickets", total);
            mail.put("time", CouponServer.now());
            CouponServer.list("mails").add(mail);
            return code(1, "优惠券已发送到" + email);
        });
        // MC Wi-Fi portal: the city's service and how many got online (6: the city has none)
        s.route(OLD + "wifi_connect", req -> {
            JSONObject w = CouponServer.data().getJSONObject("wifi");
            if (!w.getJSONArray("cities").contains(CouponRoutes.city(req))) {
                return code(6, "当前城市暂不支持");
            }
            JSONObject d = new JSONObject(true);
            d.put("ssid", w.getString("ssid"));
            d.put("connected", w.getIntValue("connected"));
            return OldRoutes.data(d);
        });
        // the portal answers once the device joined the shop's network (ssid sent must match)
        s.route(OLD + "wifi_precheck", req -> {
            JSONObject w = CouponServer.data().getJSONObject("wifi");
            String ssid = req.get("ssid", "").replace("\"", "");
            return ssid.isEmpty() || ssid.equals(w.getString("ssid")) ? code(1, "") : code(3, "未连接到" + w.getString("ssid"));
        });
        // portal login: gives the device a Wi-Fi user with its minutes online
        s.route(OLD + "wifi_status", req -> {
            JSONObject w = CouponServer.data().getJSONObject("wifi");
            String device = req.get("imei", req.get("mac", "device"));
            JSONArray users = CouponServer.list("wifi_users");
            JSONObject u = CouponServer.find("wifi_users", "device", device);
            if (u == null) {
                u = new JSONObject(true);
                u.put("wifiUser", "mc" + (10001 + users.size()));
                u.put("device", device);
                users.add(u);
                w.put("connected", w.getIntValue("connected") + 1);
            }
            u.put("since", System.currentTimeMillis());
            JSONObject d = new JSONObject(true);
            d.put("wifiUser", u.getString("wifiUser"));
            d.put("minutes", w.getIntValue("minutes"));
            return OldRoutes.data(d);
        });
        // keep-alive of a Wi-Fi user: minutes left (4: unknown user, 2: time used up)
        s.route(OLD + "wifi_user", req -> {
            JSONObject u = CouponServer.find("wifi_users", "wifiUser", req.get("wifi_user"));
            if (u == null) {
                return code(4, "没有这个用户");
            }
            long used = (System.currentTimeMillis() - u.getLongValue("since")) / 60000;
            long left = CouponServer.data().getJSONObject("wifi").getIntValue("minutes") - used;
            if (left <= 0) {
                return code(2, "上网时间已用完");
            }
            JSONObject d = new JSONObject(true);
            d.put("wifiUser", u.getString("wifiUser"));
            d.put("minutesLeft", left);
            return OldRoutes.data(d);
        });
        // the points page MyPocket opens (cid = city)
        s.route("/integral/list.php", req -> {
            StringBuilder b = new StringBuilder("<ul>");
            for (Object o : CouponServer.list("prizes")) {
                b.append("<li>").append(((JSONObject) o).getString("text")).append("</li>");
            }
            return Reply.html("积分商城", b.append("</ul>").toString());
        });
        // Samsung Wallet: POST adds a ticket (201; a serial already added: 200 resultCode TKA1N2005),
        // GET ?serial= shows its ticket id, PUT ?serial= updates it
        s.route("/tkt/tickets", req -> {
            JSONArray tickets = CouponServer.list("wallet_tickets");
            if ("POST".equals(req.method)) {
                JSONObject t = req.jsonBody();
                String serial = t.getJSONObject("head") != null ? t.getJSONObject("head").getString("serial")
                        : t.getString("serial") != null ? t.getString("serial") : t.getString("serialNumber");
                if (serial == null) {
                    return wallet(400, null, "TKA1N4000");
                }
                JSONObject old = CouponServer.find("wallet_tickets", "serial", serial);
                if (old != null) {
                    return wallet(200, null, "TKA1N2005");
                }
                JSONObject rec = new JSONObject(true);
                rec.put("serial", serial);
                rec.put("ticketId", "T" + (100001 + tickets.size()));
                rec.put("status", "registered");
                rec.put("ticket", t);
                tickets.add(rec);
                return wallet(201, rec.getString("ticketId"), "TKA1N1000");
            }
            JSONObject rec = CouponServer.find("wallet_tickets", "serial", req.get("serial"));
            if (rec == null) {
                return wallet(404, null, "TKA1N4040");
            }
            if ("PUT".equals(req.method)) {
                rec.put("ticket", req.jsonBody());
                rec.put("status", "updated");
            } else if (req.get("status") != null) {
                rec.put("status", req.get("status"));
            }
            return wallet(200, rec.getString("ticketId"), "TKA1N1000");
        });
    }

    private static long eatTime(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof JSONObject && ((JSONObject) v).containsKey("timeInMillis")) {
            return ((JSONObject) v).getLongValue("timeInMillis");
        }
        for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return new SimpleDateFormat(f).parse(String.valueOf(v)).getTime();
            } catch (Exception ignored) {
                // next format
            }
        }
        return 0;
    }

    private static Reply wallet(int status, String ticketId, String resultCode) {
        JSONObject o = new JSONObject(true);
        o.put("ticketId", ticketId);
        o.put("resultCode", resultCode);
        Reply r = Reply.json(o);
        r.status = status;
        return r;
    }
}
