/*
 * Runs one HTTP request with HttpURLConnection and packs the status, the first value of each
 * header and the whole body into an HttpResp. POST writes the form body with a fixed length and a
 * UTF-8 form content type; GET sends no body. Error statuses still give a reply read from the
 * error stream, while IO or runtime failures are logged and give null, and the connection is
 * disconnected on every path.
 */
package cn.briletia.common.net;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The HTTP(S) gateway of the API calls: {@link #init(Context)} once, then {@link #executeRequest} runs a request
 * and returns the reply for every status (4xx/5xx included), or null when the server cannot be reached.
 */
public class BaseHttpsManager {
    private static final String TAG = "BaseHttpsManager";
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 30000;

    protected static Context mContext;

    public static void init(Context context) {
        // Uses the application context when there is one, so the static field does not hold an
        // Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected static HttpResp executeRequest(ApiRequestParam.HttpParam param) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(param.getUrl()).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // Bypasses the HTTP cache so every call reaches the server.
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            if (param.getMethod() == ApiRequestParam.HTTP_POST) {
                // Encoded before the method is set so its byte length can fix the streaming
                // length; URL-encoded text is ASCII, so bytes and characters match.
                byte[] body = param.getBody().getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            HttpResp resp = new HttpResp();
            // Sends the request if it has not been sent yet, and throws IOException when no reply
            // arrives.
            resp.mStatusCode = conn.getResponseCode();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                // The status line has a null key and is skipped; of a repeated header only the
                // first value is kept.
                if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
                    resp.mHeaders.put(e.getKey(), e.getValue().get(0));
                }
            }
            // From 400 up the body is in the error stream, which is null when there is none,
            // giving an empty body.
            InputStream in = resp.mStatusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            resp.mBodyContent = in == null ? "" : readText(in);
            return resp;
        } catch (IOException e) {
            Log.d(TAG, "request failed: " + param.getUrl(), e);
            return null;
        } catch (RuntimeException e) {
            Log.d(TAG, "request failed: " + param.getUrl(), e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns 0 only for an empty buffer, so with 8192 bytes this loop ends at the -1
            // of end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoded once at the end, so a multibyte UTF-8 character split across two reads stays
            // whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
