// Stand-in for the coupon server: an in-process HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that answers the app's requests from data.json and the state earlier requests changed.
package cn.briletia.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes are exact paths or path prefixes mapped to handlers; each area adds its own in an
 * {@code <Area>Routes.register(CouponServer)} called from {@link #registerAll()}. Data: data.json
 * plus every other *.json in this folder, merged at the top level.
 */
public class CouponServer {
    public static final String DIR = "stubs/cn/briletia/stubserver";
    /** The JSON API's path prefix (the app's pages live under /coupon3.7/view/android/). */
    public static final String API = "/coupon3.7/api/";
    public static final String VIEW = "/coupon3.7/view/android/";

    /** Computes the reply to one request. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static CouponServer sServer;

    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final Map<String, Handler> mPrefixes = new LinkedHashMap<>();
    private HttpServer mHttp;
    private String mBase;
    private JSONObject mData;

    /**
     * Starts the server once; sets System property "coupon.server" (again on every call: each
     * Robolectric sandbox loads this class anew and runs its own server) and returns the port.
     */
    public static synchronized int start() {
        if (sServer == null) {
            CouponServer s = new CouponServer();
            s.mData = loadData();
            s.registerAll();
            s.listen();
            sServer = s;
        }
        System.setProperty("coupon.server", sServer.mBase);
        return sServer.mHttp.getAddress().getPort();
    }

    /** The running server (started on first use). */
    public static synchronized CouponServer get() {
        if (sServer == null) {
            start();
        }
        return sServer;
    }

    /** The live data: what the data files hold, as changed by the requests served so far. */
    public static JSONObject data() {
        return get().mData;
    }

    /** Reloads the data files, dropping every change requests made. */
    public static void reset() {
        CouponServer s = get();
        synchronized (s) {
            s.mData = loadData();
        }
    }

    /** The account named {@code username} as the server holds it now (balance, phone, records...), or null. */
    public static JSONObject account(String username) {
        synchronized (get()) {
            return AccountRoutes.byName(username);
        }
    }

    /** The last code a send_code (new or older API) sent to {@code phone} and not yet used (the SMS the stand-in does not send), or null. */
    public static String sentCode(String phone) {
        synchronized (get()) {
            for (String key : new String[] {"codes", "activation_codes"}) {
                JSONObject codes = data().getJSONObject(key);
                JSONObject c = codes == null ? null : codes.getJSONObject(phone);
                if (c != null) {
                    return c.getString("code");
                }
            }
            return null;
        }
    }

    private void registerAll() {
        FileRoutes.register(this);
        CouponRoutes.register(this);
        AccountRoutes.register(this);
        TaskRoutes.register(this);
        OldRoutes.register(this);
        OldAccountRoutes.register(this);
        OldMiscRoutes.register(this);
        EarningRoutes.register(this);
        DiscoverRoutes.register(this);
        PocketRoutes.register(this);
    }

    /** Serves {@code path} (exact, without query) with {@code h}. */
    public void route(String path, Handler h) {
        mRoutes.put(path, h);
    }

    /** Serves every path starting with {@code prefix} with {@code h}. */
    public void prefix(String prefix, Handler h) {
        mPrefixes.put(prefix, h);
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public String base() {
        return mBase;
    }

    private void listen() {
        // The HTTP threads inherit daemon status from the thread that starts them, so a run is
        // never kept alive by the server.
        Thread t = new Thread(() -> {
            try {
                mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                mHttp.createContext("/", this::exchange);
                mHttp.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread d = new Thread(r, "coupon-server");
                    d.setDaemon(true);
                    return d;
                }));
                mHttp.start();
            } catch (Exception e) {
                throw new IllegalStateException("coupon stand-in server failed to start", e);
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (mHttp == null) {
            throw new IllegalStateException("coupon stand-in server failed to start");
        }
        mBase = "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    // ------------------------------------------------------------------ requests and replies

    /** One request: method, path and the merged parameters (query string, then form body). */
    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }

        public String get(String name, String def) {
            String v = get(name);
            return v == null ? def : v;
        }

        /** The parameter, or a 400 reply when it is missing. */
        public String need(String name) {
            String v = get(name);
            if (v == null) {
                throw new Fail(400, "缺少参数" + name);
            }
            return v;
        }

        public int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The JSON text of parameter "param" (the older API's request body), or an empty object. */
        public JSONObject jsonParam() {
            try {
                JSONObject o = JSON.parseObject(get("param", "{}"));
                return o == null ? new JSONObject() : o;
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        /** The body as JSON (for clients that post JSON), or an empty object. */
        public JSONObject jsonBody() {
            try {
                JSONObject o = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                return o == null ? new JSONObject() : o;
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    /** A refusal of bad input: sent as {@code status} with {"result":0,"errormsg":msg}. */
    public static class Fail extends RuntimeException {
        public final int status;

        public Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** A reply: status, content type, body and extra headers. */
    public static class Reply {
        public int status = 200;
        public String type = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** Byte ranges are honoured (file downloads). */
        public boolean ranged;

        public static Reply json(Object o) {
            Reply r = new Reply();
            r.body = JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect)
                    .getBytes(StandardCharsets.UTF_8);
            return r;
        }

        /** {"result":1,"errormsg":""} plus the given key/value pairs. */
        public static Reply ok(Object... kv) {
            JSONObject o = result(1, "");
            for (int i = 0; i + 1 < kv.length; i += 2) {
                o.put(String.valueOf(kv[i]), kv[i + 1]);
            }
            return json(o);
        }

        /** A refusal the screens show from a 2xx reply: {"result":2,"errormsg":msg}. */
        public static Reply refuse(String msg) {
            return json(result(2, msg));
        }

        public static Reply error(int status, String msg) {
            Reply r = json(result(0, msg));
            r.status = status;
            return r;
        }

        public static Reply html(String title, String bodyHtml) {
            Reply r = new Reply();
            r.type = "text/html; charset=utf-8";
            r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h3>" + title + "</h3>" + bodyHtml + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply bytes(byte[] body, String type) {
            Reply r = new Reply();
            r.type = type;
            r.body = body;
            r.ranged = true;
            return r;
        }

        public static JSONObject result(int result, String msg) {
            JSONObject o = new JSONObject(true);
            o.put("result", result);
            o.put("errormsg", msg);
            return o;
        }
    }

    private void exchange(HttpExchange ex) {
        Reply r;
        Req req = null;
        try {
            req = parse(ex);
            Handler h = mRoutes.get(req.path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : mPrefixes.entrySet()) {
                    if (req.path.startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            if (h == null) {
                r = Reply.error(404, "没有这个接口: " + req.path);
            } else {
                synchronized (this) {
                    r = h.handle(req);
                }
            }
        } catch (Fail f) {
            r = Reply.error(f.status, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            r = Reply.error(500, "服务器错误: " + e);
        }
        try {
            write(ex, req, r);
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static Req parse(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Req req = new Req(ex.getRequestMethod(), URLDecoder.decode(path, "UTF-8"));
        for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (h.getKey() != null && !h.getValue().isEmpty()) {
                req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
        }
        addParams(req.params, ex.getRequestURI().getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            req.body = in.readAllBytes();
        }
        String ct = req.header("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
            addParams(req.params, new String(req.body, StandardCharsets.UTF_8));
        }
        return req;
    }

    /** Later pairs win, so a request's own value overrides a common one of the same name. */
    private static void addParams(Map<String, String> into, String raw) throws Exception {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!v.isEmpty() || !into.containsKey(k)) {
                into.put(k, v);
            }
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static void write(HttpExchange ex, Req req, Reply r) throws Exception {
        byte[] body = r.body;
        int status = r.status;
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("Server-Time", String.valueOf(System.currentTimeMillis() / 1000));
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (r.ranged) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            Matcher m = RANGE.matcher(req == null || req.header("Range") == null ? "" : req.header("Range"));
            if (m.matches()) {
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(m.group(2)));
                if (from >= body.length || from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                body = Arrays.copyOfRange(body, from, to + 1);
                status = 206;
            }
        }
        boolean head = req != null && "HEAD".equals(req.method);
        ex.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ------------------------------------------------------------------ data

    private static JSONObject loadData() {
        try {
            File dir = new File(DIR);
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
                    StandardCharsets.UTF_8));
            File[] more = dir.listFiles((d, n) -> n.endsWith(".json") && !n.equals("data.json"));
            if (more != null) {
                Arrays.sort(more);
                for (File f : more) {
                    JSONObject o = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                    for (Map.Entry<String, Object> e : o.entrySet()) {
                        Object old = data.get(e.getKey());
                        if (old instanceof JSONArray && e.getValue() instanceof JSONArray) {
                            ((JSONArray) old).addAll((JSONArray) e.getValue());
                        } else if (old instanceof JSONObject && e.getValue() instanceof JSONObject) {
                            ((JSONObject) old).putAll((JSONObject) e.getValue());
                        } else {
                            data.put(e.getKey(), e.getValue());
                        }
                    }
                }
            }
            return (JSONObject) resolveDates(data);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + DIR + "/data.json (run from the project root)", e);
        }
    }

    private static final Pattern REL_DAYS = Pattern.compile("([+-]\\d+)d");

    /** Turns "-30d" / "+60d" into "yyyy-MM-dd HH:mm:ss" that many days from now. */
    private static Object resolveDates(Object o) {
        if (o instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                e.setValue(resolveDates(e.getValue()));
            }
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolveDates(a.get(i)));
            }
        } else if (o instanceof String) {
            Matcher m = REL_DAYS.matcher((String) o);
            if (m.matches()) {
                return time(System.currentTimeMillis() + Long.parseLong(m.group(1)) * 24 * 3600 * 1000L);
            }
        }
        return o;
    }

    // ------------------------------------------------------------------ helpers for routes

    /** The named top-level array of the data (empty, and stored, when absent). */
    public static JSONArray list(String key) {
        JSONArray a = data().getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            data().put(key, a);
        }
        return a;
    }

    /** The item of list {@code key} whose {@code field} equals {@code value} (as text), or null. */
    public static JSONObject find(String key, String field, Object value) {
        if (value == null) {
            return null;
        }
        for (Object o : list(key)) {
            JSONObject j = (JSONObject) o;
            if (String.valueOf(value).equals(j.getString(field))) {
                return j;
            }
        }
        return null;
    }

    /** A server path ("/files/...") made absolute; other text (BDcoupon://, http://) is kept. */
    public static String abs(String url) {
        return url != null && url.startsWith("/") ? get().base() + url : url;
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" (0 when unreadable). */
    public static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Money as text with two decimals. */
    public static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** Quick check: java ... cn.briletia.stubserver.CouponServer prints the base URL and keeps serving. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println(get().base());
        Thread.sleep(Long.MAX_VALUE);
    }
}
