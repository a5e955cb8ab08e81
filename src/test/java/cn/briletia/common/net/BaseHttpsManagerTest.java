/*
 * Runs BaseHttpsManager against a local HttpServer that records the raw query and the request
 * body, then answers 400 with a JSON body and a Server-Time header. An ApiNVPairParam splits its
 * name-value pairs between the URL, which also serves as the cache key, and the body. A failed
 * connection is checked separately and gives no reply at all.
 */
package cn.briletia.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What is sent where (the cache key keeps only the URL pairs) and that every status comes back as a reply. */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpsManagerTest {

    @Test
    public void postsBodyPairsKeepsUrlPairsAsKeyAndReturns4xxReply() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String[] seen = new String[2];
        server.createContext("/api/x", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            seen[0] = ex.getRequestURI().getRawQuery();
            seen[1] = body.toString("UTF-8");
            byte[] out = "{\"result\":0,\"errormsg\":\"验证码错误\"}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Server-Time", "1700000000");
            // A 400 answer shows that a 4xx status still comes back as an HttpResp rather than as
            // null.
            ex.sendResponseHeaders(400, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/x";
            ApiRequestParam.ApiNVPairParam p = new ApiRequestParam.ApiNVPairParam(new ServerApi(url, null));
            p.setHttpMethod(0);
            // The third argument puts the pair in the URL, so "version=3" is the only pair in the
            // key and in the query.
            p.addNameValuePair("version", 3, true);
            p.addNameValuePair("latitude", 39.9);
            p.addNameValuePair("name", "北京");
            p.addNameValuePair("pwd", null);
            // A repeated name replaces the earlier value but keeps its first position, so the body
            // later carries name=上海 between latitude and pwd.
            p.addNameValuePair("name", "上海");

            String key = p.getParam().getUrl();
            p.addNameValuePair("latitude", 31.2);
            assertEquals(url + "?version=3", key);
            assertEquals(key, p.getParam().getUrl());

            HttpResp resp = BaseHttpsManager.executeRequest(p.getParam());
            assertEquals("version=3", seen[0]);
            // A null value is sent as an empty "pwd=", and 上海 is percent-encoded as UTF-8 bytes.
            assertEquals("latitude=31.2&name=%E4%B8%8A%E6%B5%B7&pwd=", seen[1]);
            assertEquals(400, resp.mStatusCode);
            assertEquals("{\"result\":0,\"errormsg\":\"验证码错误\"}", resp.mBodyContent);
            assertEquals("1700000000", resp.mHeaders.get("Server-Time"));
        } finally {
            server.stop(0);
        }
        ApiRequestParam.ApiNVPairParam gone = new ApiRequestParam.ApiNVPairParam(
                new ServerApi("http://127.0.0.1:1/none", null));
        // Port 1 has nothing listening, so the connection fails and executeRequest returns null
        // instead of a reply.
        assertNull(BaseHttpsManager.executeRequest(gone.getParam()));
    }
}
