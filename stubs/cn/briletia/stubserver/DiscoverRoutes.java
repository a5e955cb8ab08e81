// Stand-in for the coupon server's more-apps exchange reports (/coupon3.7/old/exchange_report): each impression or download report is kept.
package cn.briletia.stubserver;

import static cn.briletia.stubserver.OldAccountRoutes.code;
import static cn.briletia.stubserver.OldRoutes.OLD;

import com.alibaba.fastjson.JSONObject;

class DiscoverRoutes {

    static void register(CouponServer s) {
        // ReportThread: action 0 shown, 1 downloaded; ads = the app ids
        s.route(OLD + "exchange_report", req -> {
            if (req.get("ads", "").isEmpty()) {
                return code(3, "没有应用");
            }
            CouponServer.list("exchange_reports").add(new JSONObject(new java.util.LinkedHashMap<String, Object>(req.params)));
            return code(1, "");
        });
    }
}
