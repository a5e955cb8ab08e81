package cn.briletia.common.net;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Plain downloads through Apache HttpClient; the entity is left unread for the caller to stream.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";

    /** @return the reply of a 2xx GET, or null when it fails */
    public static HttpResponse get(String url) {
        try {
            CloseableHttpClient client = HttpClients.createDefault();
            HttpResponse response = client.execute(new HttpGet(url));
            int status = response.getStatusLine().getStatusCode();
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
