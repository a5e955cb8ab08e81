// Stand-in for the coupon server's invite API (later-version screens): invite figures, disciple ranking, level tables.
package cn.briletia.stubserver;

import static cn.briletia.stubserver.CouponServer.API;
import static cn.briletia.stubserver.CouponServer.abs;

import cn.briletia.stubserver.CouponServer.Fail;
import cn.briletia.stubserver.CouponServer.Reply;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

class EarningRoutes {

    static void register(CouponServer s) {
        // InviteInfo of the account: its disciples (accounts whose master it is) and their disciples
        s.route(API + "invite_info", req -> {
            JSONObject a = AccountRoutes.account(req);
            JSONObject cfg = CouponServer.data().getJSONObject("invite");
            List<JSONObject> tudi = disciples(a.getString("username"));
            int tusun = 0;
            for (JSONObject t : tudi) {
                tusun += disciples(t.getString("username")).size();
            }
            int all = 0;
            BigDecimal allIncome = BigDecimal.ZERO;
            for (Object o : CouponServer.list("accounts")) {
                JSONObject x = (JSONObject) o;
                if (x.getString("master") != null) {
                    all++;
                    allIncome = allIncome.add(income(x));
                }
            }
            BigDecimal rate = new BigDecimal(cfg.getString("tudi_rate")).movePointLeft(2);
            BigDecimal inviteIncome = BigDecimal.ZERO;
            for (JSONObject t : tudi) {
                inviteIncome = inviteIncome.add(income(t).multiply(rate));
            }
            JSONArray levels = CouponServer.data().getJSONArray("levels").getJSONArray(1);
            int level = 0;
            int next = 0;
            for (int i = 0; i < levels.size(); i++) {
                int need = levels.getJSONObject(i).getIntValue("need");
                if (tudi.size() >= need) {
                    level = i + 1;
                } else {
                    next = need - tudi.size();
                    break;
                }
            }
            String code = a.getString("username");
            JSONObject out = new JSONObject(true);
            out.put("invite_shifu_reward", cfg.getString("reward"));
            out.put("tudi_rate", cfg.getString("tudi_rate"));
            out.put("tusun_rate", cfg.getString("tusun_rate"));
            out.put("next_shitu_level_tudi_no", next == 0 ? "" : String.valueOf(next));
            out.put("user_level", level == 0 ? "" : String.valueOf(level));
            out.put("tudi_no", String.valueOf(tudi.size()));
            out.put("tusun_no", String.valueOf(tusun));
            out.put("invite_income", CouponServer.money(inviteIncome));
            out.put("total_no", String.valueOf(all));
            out.put("total_income", CouponServer.money(allIncome));
            out.put("share_title", cfg.getString("share_title"));
            out.put("share_content", cfg.getString("share_content") + "，邀请码：" + code);
            out.put("share_img", abs(cfg.getString("share_img")));
            out.put("share_url", abs(cfg.getString("share_url")) + "?code=" + code);
            out.put("invite_code", code);
            JSONArray banners = new JSONArray();
            for (Object o : CouponServer.list("invite_banners")) {
                JSONObject b = (JSONObject) o;
                JSONObject j = new JSONObject(true);
                j.put("url", abs(b.getString("url")));
                j.put("img", abs(b.getString("img")));
                j.put("type", b.getIntValue("type"));
                banners.add(j);
            }
            out.put("banner", banners);
            return Reply.json(out);
        });
        // DiscipleRank: the newest disciples (last) and the masters with most disciples (top)
        s.route(API + "disciple_rank", req -> {
            List<JSONObject> joined = new ArrayList<>();
            List<JSONObject> masters = new ArrayList<>();
            for (Object o : CouponServer.list("accounts")) {
                JSONObject x = (JSONObject) o;
                if (x.getString("master") != null) {
                    joined.add(x);
                }
                if (!disciples(x.getString("username")).isEmpty()) {
                    masters.add(x);
                }
            }
            joined.sort((x, y) -> String.valueOf(y.getString("joined")).compareTo(String.valueOf(x.getString("joined"))));
            masters.sort((x, y) -> disciples(y.getString("username")).size() - disciples(x.getString("username")).size());
            JSONArray last = new JSONArray();
            for (JSONObject x : joined) {
                JSONObject j = new JSONObject();
                j.put("title", mask(x.getString("master")) + " 收了徒弟 " + mask(x.getString("username")));
                last.add(j);
            }
            JSONArray top = new JSONArray();
            for (int i = 0; i < masters.size(); i++) {
                JSONObject x = masters.get(i);
                BigDecimal income = BigDecimal.ZERO;
                for (JSONObject t : disciples(x.getString("username"))) {
                    income = income.add(income(t));
                }
                JSONObject j = new JSONObject(true);
                j.put("rank", String.valueOf(i + 1));
                j.put("name", mask(x.getString("username")));
                j.put("tudi_no", String.valueOf(disciples(x.getString("username")).size()));
                j.put("income", CouponServer.money(income));
                top.add(j);
            }
            JSONObject out = new JSONObject(true);
            out.put("last", last);
            out.put("top", top);
            return Reply.json(out);
        });
        // LevelList: type 0 member levels, 1 disciple levels
        s.route(API + "level_list", req -> {
            int type = req.getInt("type", -1);
            JSONArray levels = CouponServer.data().getJSONArray("levels");
            if (type < 0 || type >= levels.size()) {
                throw new Fail(400, "没有这种等级");
            }
            JSONArray out = new JSONArray();
            for (Object o : levels.getJSONArray(type)) {
                JSONObject l = ((JSONObject) o).clone();
                l.remove("need");
                out.add(l);
            }
            return Reply.json(out);
        });
    }

    static List<JSONObject> disciples(String master) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : CouponServer.list("accounts")) {
            JSONObject x = (JSONObject) o;
            if (master != null && master.equals(x.getString("master"))) {
                out.add(x);
            }
        }
        return out;
    }

    /** An account's task income (its type-1 records). */
    static BigDecimal income(JSONObject a) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Object r : AccountRoutes.records(a)) {
            JSONObject rec = (JSONObject) r;
            if (rec.getIntValue("type") == 1) {
                sum = sum.add(CouponServer.amount(rec.getString("money")));
            }
        }
        return sum;
    }

    private static String mask(String name) {
        return name == null || name.length() < 2 ? "用户" : name.charAt(0) + "***" + name.charAt(name.length() - 1);
    }
}
