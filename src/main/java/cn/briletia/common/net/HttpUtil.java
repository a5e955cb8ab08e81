/*
 * Sends a GET through a new Apache HttpClient on every call and returns the live response for 2xx
 * statuses, so the caller reads and closes the entity stream. Any other status closes the client
 * and gives null, and any exception is logged and also gives null.
 */
package cn.briletia.common.net;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Plain downloads through Apache HttpClient; the entity is left unread for the caller to stream.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";

    /** @return the reply of a 2xx GET, or null when it fails */
    public static HttpResponse get(String url) {
        try {
            CloseableHttpClient client;
            try {
                client = HttpClients.createDefault();
            } catch (LinkageError e) { // a platform's own older org.apache.http lacks the TLS parts: plain http only
                // The fallback registers only the http scheme, so an https URL then throws inside
                // execute and get returns null.
                client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
            }
            HttpResponse response = client.execute(new HttpGet(url));
            int status = response.getStatusLine().getStatusCode();
            // Integer division by 100 keeps 200 to 299; e.g. 204 passes while 304 and 404 do not.
            if (status / 100 != 2) {
                client.close();
                return null;
            }
            return response;
        } catch (Exception e) {
            Log.d(TAG, "get failed: " + url, e);
            return null;
        }
    }
}
