// Stand-in for the coupon server's task wall: download and sign-in task lists, task reports that credit rewards, task and terms pages.
package cn.briletia.stubserver;

import static cn.briletia.stubserver.CouponServer.API;
import static cn.briletia.stubserver.CouponServer.VIEW;
import static cn.briletia.stubserver.CouponServer.abs;

import cn.briletia.stubserver.CouponServer.Fail;
import cn.briletia.stubserver.CouponServer.Reply;
import cn.briletia.stubserver.CouponServer.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class TaskRoutes {
    static final String DETAIL = VIEW + "fast/index.php/download/taskDetail";

    static void register(CouponServer s) {
        // download tasks the account has not completed yet
        s.route(API + "download_task_list", req -> {
            JSONObject a = AccountRoutes.account(req);
            JSONArray out = new JSONArray();
            for (Object o : CouponServer.list("tasks")) {
                JSONObject t = (JSONObject) o;
                if ("download".equals(t.getString("kind")) && !"activated".equals(state(a, t).getString("state"))) {
                    out.add(taskInfo(a, t));
                }
            }
            return Reply.json(out);
        });
        // sign-in tasks: the sign kind, and the download tasks the account completed
        s.route(API + "sign_task_list", req -> {
            JSONObject a = AccountRoutes.account(req);
            JSONArray out = new JSONArray();
            for (Object o : CouponServer.list("tasks")) {
                JSONObject t = (JSONObject) o;
                if (signable(a, t)) {
                    out.add(taskInfo(a, t));
                }
            }
            return Reply.json(out);
        });
        // SubmitTaskResp: type 20 download started/finished, 1 first run (reward once), 2 sign-in (once a day)
        s.route(API + "submit_task", req -> {
            JSONObject a = AccountRoutes.account(req);
            JSONObject t = task(req.need("task_id"));
            JSONObject st = state(a, t);
            int type = req.getInt("type", -1);
            int secs = req.getInt("time", -1);
            JSONArray push = new JSONArray();
            if (type == 20) {
                if (!"activated".equals(st.getString("state"))) {
                    st.put("state", "downloading".equals(st.getString("state")) ? "downloaded" : "downloading");
                }
            } else if (type == 1) {
                if (!"download".equals(t.getString("kind")) || "activated".equals(st.getString("state"))) {
                    return resp(2, "任务已完成", push);
                }
                if (secs < t.getIntValue("livetime")) {
                    return resp(2, "试用时间不足" + t.getIntValue("livetime") + "秒", push);
                }
                st.put("state", "activated");
                st.put("last_sign", today());
                AccountRoutes.credit(a, CouponServer.amount(t.getString("amount")), "完成任务：" + t.getString("title"), 1);
                push.add(title("试用「" + t.getString("title") + "」完成，获得" + t.getString("amount") + "元"));
            } else if (type == 2) {
                if (!signable(a, t)) {
                    return resp(2, "请先完成试用任务", push);
                }
                if (today().equals(st.getString("last_sign"))) {
                    return resp(2, "今天已经签到过了", push);
                }
                if (secs < t.getIntValue("livetime")) {
                    return resp(2, "试用时间不足" + t.getIntValue("livetime") + "秒", push);
                }
                st.put("last_sign", today());
                AccountRoutes.credit(a, CouponServer.amount(t.getString("sign_amount")), "签到：" + t.getString("title"), 1);
                push.add(title("「" + t.getString("title") + "」签到成功，获得" + t.getString("sign_amount") + "元"));
            } else {
                throw new Fail(400, "未知的任务类型");
            }
            return resp(1, "", push);
        });
        // the task page the task list opens
        s.route(DETAIL, req -> {
            JSONObject t = task(req.need("task_id"));
            JSONObject a = AccountRoutes.known(req);
            String state = a != null && signable(a, t) ? "activated" : a == null ? null : state(a, t).getString("state");
            return Reply.html(t.getString("title"), "<p>" + t.getString("desc") + "</p><p>" + instruct(t, state)
                    + "</p><p>签到奖励：每天" + t.getString("sign_amount") + "元</p>");
        });
        s.route(VIEW + "term.php", req -> Reply.html("活动规则",
                "<p>" + CouponServer.data().getString("terms").replace("\n", "<br>") + "</p>"));
    }

    static JSONObject task(String id) {
        JSONObject t = CouponServer.find("tasks", "id", id);
        if (t == null) {
            throw new Fail(404, "没有这个任务");
        }
        return t;
    }

    /** The account's state of a task: state (downloading, downloaded, activated), last_sign (a day). */
    static JSONObject state(JSONObject a, JSONObject t) {
        JSONObject all = a.getJSONObject("tasks");
        if (all == null) {
            all = new JSONObject();
            a.put("tasks", all);
        }
        JSONObject st = all.getJSONObject(t.getString("id"));
        if (st == null) {
            st = new JSONObject();
            all.put(t.getString("id"), st);
        }
        return st;
    }

    static boolean signable(JSONObject a, JSONObject t) {
        return "sign".equals(t.getString("kind")) || "activated".equals(state(a, t).getString("state"));
    }

    static JSONObject taskInfo(JSONObject a, JSONObject t) {
        boolean sign = signable(a, t);
        JSONObject st = state(a, t);
        String id = t.getString("id");
        JSONObject j = new JSONObject(true);
        j.put("task_id", id);
        j.put("title", t.getString("title"));
        j.put("instruct", instruct(t, sign ? "activated" : st.getString("state")));
        j.put("status", !sign ? "未完成" : today().equals(st.getString("last_sign")) ? "今日已签到"
                : "试用" + t.getIntValue("livetime") + "秒签到得" + t.getString("sign_amount") + "元");
        j.put("amount", sign ? t.getString("sign_amount") : t.getString("amount"));
        j.put("icon", abs(t.getString("icon")));
        j.put("bundle_id", t.getString("bundle_id"));
        j.put("download_url", abs("/files/apk/" + t.getString("apk")));
        j.put("url", abs(DETAIL + "?task_id=" + id));
        j.put("is_activated", sign ? 1 : 0);
        j.put("livetime", t.getIntValue("livetime"));
        return j;
    }

    static String instruct(JSONObject t, String state) {
        if ("activated".equals(state)) {
            return "每天试用" + t.getIntValue("livetime") + "秒可签到，得" + t.getString("sign_amount") + "元";
        }
        String step = "downloaded".equals(state) ? "已下载，安装并试用" : "下载并试用";
        return step + t.getIntValue("livetime") + "秒，得" + t.getString("amount") + "元";
    }

    private static JSONObject title(String title) {
        JSONObject p = new JSONObject();
        p.put("title", title);
        return p;
    }

    private static Reply resp(int result, String msg, JSONArray push) {
        JSONObject o = Reply.result(result, msg);
        o.put("push", push);
        return Reply.json(o);
    }

    private static String today() {
        return CouponServer.now().substring(0, 10);
    }
}
