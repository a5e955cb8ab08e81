// Stand-in for the coupon server's account API: device accounts, login, account edit, balance and records, phone codes, withdrawals, bonus.
package cn.briletia.stubserver;

import static cn.briletia.stubserver.CouponServer.API;

import cn.briletia.stubserver.CouponServer.Fail;
import cn.briletia.stubserver.CouponServer.Reply;
import cn.briletia.stubserver.CouponServer.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class AccountRoutes {
    private static final long CODE_VALID_MILLIS = 10 * 60 * 1000L;
    private static final Random RANDOM = new Random();

    static void register(CouponServer s) {
        // UserInfo: the account the request names, or the device's (made on its first call)
        s.route(API + "user_info", req -> {
            JSONObject a = account(req);
            JSONObject out = new JSONObject(true);
            out.put("username", a.getString("username"));
            out.put("pwd", a.getString("pwd"));
            out.put("dispatch", 0);
            return Reply.json(out);
        });
        // UserMoney
        s.route(API + "user_money", req -> {
            JSONObject a = account(req);
            JSONObject out = new JSONObject(true);
            out.put("balance", a.getString("balance"));
            out.put("phone", a.getString("phone") == null ? "" : a.getString("phone"));
            return Reply.json(out);
        });
        // NewsFeed: the latest incomes of all accounts, names masked
        s.route(API + "news_feed", req -> {
            List<JSONObject> incomes = new ArrayList<>();
            for (Object o : CouponServer.list("accounts")) {
                JSONObject a = (JSONObject) o;
                for (Object r : records(a)) {
                    JSONObject rec = (JSONObject) r;
                    if (rec.getIntValue("type") == 1) {
                        JSONObject n = new JSONObject(true);
                        n.put("title", mask(a.getString("username")) + " " + rec.getString("info") + "，获得"
                                + rec.getString("money") + "元");
                        n.put("url", "");
                        n.put("time", rec.getString("time"));
                        incomes.add(n);
                    }
                }
            }
            incomes.sort((x, y) -> y.getString("time").compareTo(x.getString("time")));
            JSONObject out = new JSONObject(true);
            out.put("news", incomes.subList(0, Math.min(5, incomes.size())));
            return Reply.json(out);
        });
        // BasicConfig: bonus range and withdraw prizes (prize id = position + 1)
        s.route(API + "basic", req -> {
            JSONObject out = new JSONObject(true);
            out.put("bonus", CouponServer.data().getJSONObject("bonus"));
            JSONArray prizes = new JSONArray();
            JSONArray all = CouponServer.list("prizes");
            for (int i = 0; i < all.size(); i++) {
                JSONObject p = new JSONObject(true);
                p.put("id", i + 1);
                p.put("text", all.getJSONObject(i).getString("text"));
                prizes.add(p);
            }
            out.put("prizeList", prizes);
            return Reply.json(out);
        });
        // login: username/pwd are the account to log in
        s.route(API + "login", req -> {
            JSONObject a = byName(req.get("username"));
            if (a == null || !a.getString("pwd").equalsIgnoreCase(req.get("pwd", ""))) {
                return Reply.refuse("用户名或密码错误");
            }
            return Reply.ok();
        });
        // complete/rename the account: username/pwd name the old one
        s.route(API + "update_user_info", req -> {
            String name = req.need("new_username");
            String pwd = req.need("new_pwd");
            JSONObject a = byName(req.get("username"));
            if (a == null || !a.getString("pwd").equalsIgnoreCase(req.get("pwd", ""))) {
                return Reply.refuse("原账户验证失败");
            }
            JSONObject other = byName(name);
            if (other != null && other != a) {
                return Reply.refuse("用户名已被使用");
            }
            a.put("username", name);
            a.put("pwd", pwd.toLowerCase());
            return Reply.ok();
        });
        s.route(API + "send_code", req -> {
            String phone = req.need("phone");
            if (!phone.matches("1\\d{10}")) {
                throw new Fail(400, "手机号码不正确");
            }
            JSONObject a = account(req);
            for (Object o : CouponServer.list("accounts")) {
                if (o != a && phone.equals(((JSONObject) o).getString("phone"))) {
                    return Reply.refuse("该手机号已绑定其他账户");
                }
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            JSONObject c = new JSONObject();
            c.put("code", code);
            c.put("millis", System.currentTimeMillis());
            c.put("username", a.getString("username"));
            codes().put(phone, c);
            System.out.println("[coupon stand-in] code for " + phone + ": " + code);
            return Reply.ok();
        });
        s.route(API + "verify_code", req -> {
            String phone = req.need("phone");
            JSONObject a = account(req);
            JSONObject c = codes().getJSONObject(phone);
            if (c == null || !c.getString("code").equals(req.get("code"))
                    || !a.getString("username").equals(c.getString("username"))
                    || System.currentTimeMillis() - c.getLongValue("millis") > CODE_VALID_MILLIS) {
                throw new Fail(400, "验证码错误");
            }
            codes().remove(phone);
            a.put("phone", phone);
            return Reply.ok();
        });
        // RecordDetailList: newest first; last_id: only records older than it
        s.route(API + "record_detail_list", req -> {
            JSONObject a = account(req);
            int lastId = req.getInt("last_id", Integer.MAX_VALUE);
            JSONArray out = new JSONArray();
            JSONArray recs = records(a);
            for (int i = recs.size() - 1; i >= 0; i--) {
                JSONObject r = recs.getJSONObject(i);
                if (r.getIntValue("id") < lastId) {
                    JSONObject j = new JSONObject(true);
                    j.put("id", r.getIntValue("id"));
                    j.put("time", r.getString("time"));
                    j.put("info", r.getString("info"));
                    j.put("current_balance", r.getString("current_balance"));
                    j.put("money", r.getDoubleValue("money"));
                    j.put("type", r.getIntValue("type"));
                    out.add(j);
                }
            }
            return Reply.json(out);
        });
        // WithdrawList: the account's withdrawals, newest first
        s.route(API + "withdraw_list", req -> {
            JSONArray out = new JSONArray();
            JSONArray all = list(account(req), "withdrawals");
            for (int i = all.size() - 1; i >= 0; i--) {
                out.add(all.get(i));
            }
            return Reply.json(out);
        });
        s.route(API + "submit_withdraw", req -> {
            JSONObject a = account(req);
            int prizeId = req.getInt("prize_id", 0);
            JSONArray prizes = CouponServer.list("prizes");
            if (prizeId < 1 || prizeId > prizes.size()) {
                throw new Fail(400, "没有这个提现金额");
            }
            String num = req.get("account_num");
            String name = req.get("account_name");
            if (num == null || name == null) {
                throw new Fail(400, "请输入完整账号");
            }
            JSONObject prize = prizes.getJSONObject(prizeId - 1);
            BigDecimal amount = CouponServer.amount(prize.getString("amount"));
            if (amount.compareTo(CouponServer.amount(a.getString("balance"))) > 0) {
                return Reply.refuse("余额不足");
            }
            credit(a, amount.negate(), "提现" + prize.getString("text"), 2);
            JSONObject w = new JSONObject(true);
            w.put("time", CouponServer.now());
            w.put("info", "提现到 " + num + "（" + name + "）");
            w.put("status", "处理中");
            w.put("money", CouponServer.money(amount));
            list(a, "withdrawals").add(w);
            message(a, "提现申请已提交", "您申请提现" + prize.getString("text") + "到 " + num + "，我们将在3个工作日内处理。");
            return Reply.ok();
        });
        // the new-user bonus: once per account, the amount within the configured range
        s.route(API + "submit_bonus", req -> {
            JSONObject a = account(req);
            BigDecimal bonus = CouponServer.amount(req.need("bonus"));
            JSONObject range = CouponServer.data().getJSONObject("bonus");
            if (bonus == null || bonus.compareTo(range.getBigDecimal("min")) < 0
                    || bonus.compareTo(range.getBigDecimal("max")) > 0) {
                throw new Fail(400, "红包金额不正确");
            }
            if (a.getBooleanValue("bonus_taken")) {
                return Reply.refuse("您已经领取过红包了");
            }
            a.put("bonus_taken", true);
            credit(a, bonus, "新手红包", 1);
            return Reply.ok();
        });
    }

    /** The account named by username/pwd (401 when they don't match), else the device's, made on first use. */
    static JSONObject account(Req req) {
        JSONObject a = known(req);
        if (a != null) {
            return a;
        }
        if (req.get("username") != null) {
            throw new Fail(401, "账户或密码错误，请重新登录");
        }
        a = new JSONObject(true);
        int n = 100001 + CouponServer.list("accounts").size();
        while (byName("bd" + n) != null) {
            n++;
        }
        a.put("username", "bd" + n);
        a.put("pwd", md5(Long.toString(RANDOM.nextLong())));
        a.put("phone", "");
        a.put("balance", "0.00");
        a.put("imei", device(req));
        a.put("bonus_taken", false);
        CouponServer.list("accounts").add(a);
        return a;
    }

    /** The account the request speaks for, without making one (null when none). */
    static JSONObject known(Req req) {
        String name = req.get("username");
        if (name != null) {
            JSONObject a = byName(name);
            return a != null && a.getString("pwd").equalsIgnoreCase(req.get("pwd", "")) ? a : null;
        }
        return CouponServer.find("accounts", "imei", device(req));
    }

    static JSONObject byName(String name) {
        return CouponServer.find("accounts", "username", name);
    }

    private static String device(Req req) {
        return req.get("imei", req.get("mac", "device"));
    }

    static JSONArray records(JSONObject a) {
        return list(a, "records");
    }

    static JSONArray list(JSONObject a, String key) {
        JSONArray l = a.getJSONArray(key);
        if (l == null) {
            l = new JSONArray();
            a.put(key, l);
        }
        return l;
    }

    /** Changes the balance and writes the record (type 1 income, 2 withdrawal). */
    static void credit(JSONObject a, BigDecimal delta, String info, int type) {
        BigDecimal balance = CouponServer.amount(a.getString("balance")).add(delta);
        a.put("balance", CouponServer.money(balance));
        JSONArray recs = records(a);
        JSONObject r = new JSONObject(true);
        r.put("id", recs.isEmpty() ? 1 : recs.getJSONObject(recs.size() - 1).getIntValue("id") + 1);
        r.put("time", CouponServer.now());
        r.put("info", info);
        r.put("money", CouponServer.money(delta));
        r.put("type", type);
        r.put("current_balance", a.getString("balance"));
        recs.add(r);
    }

    /** A message only this account sees in message_list. */
    static void message(JSONObject a, String title, String content) {
        JSONObject m = new JSONObject(true);
        long id = System.currentTimeMillis();
        m.put("id", id);
        m.put("title", title);
        m.put("content", content);
        m.put("img", "");
        m.put("time", CouponServer.now());
        m.put("url", CouponServer.VIEW + "message.php?id=" + id);
        m.put("action", 2);
        list(a, "messages").add(m);
    }

    private static JSONObject codes() {
        JSONObject c = CouponServer.data().getJSONObject("codes");
        if (c == null) {
            c = new JSONObject();
            CouponServer.data().put("codes", c);
        }
        return c;
    }

    private static String mask(String name) {
        return name == null || name.length() < 2 ? "用户" : name.charAt(0) + "***" + name.charAt(name.length() - 1);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
