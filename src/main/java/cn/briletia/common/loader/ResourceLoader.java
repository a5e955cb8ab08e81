/*
 * Fetches a URL's file into the path ImageCache gives it, either on the caller's thread through
 * loadSync or on a small pool through load. An already stored, non-empty file is returned without
 * any network call. Each download is written to a temporary file and renamed into place, so a file
 * under the final name is always a finished download.
 */
package cn.briletia.common.loader;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.briletia.common.image.ImageCache;
import cn.briletia.coupon.net.ServerApi;

/**
 * Downloads files over HTTP into {@link ImageCache} (once per URL). A URL starting with "/" is on the API server.
 */
public class ResourceLoader {
    private static final String TAG = "ResourceLoader";
    private static final ResourceLoader sInstance = new ResourceLoader();

    /** Told on the loader's thread. */
    public interface Callback {
        void onLoaded(String url, File file);

        void onFailed(String url);
    }

    /**
     * At most three downloads run at once; daemon threads do not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "ResourceLoader");
        t.setDaemon(true);
        return t;
    });

    public static ResourceLoader getInstance() {
        return sInstance;
    }

    /** Loads in the background and tells the callback. */
    public void load(final String url, final Callback callback) {
        // The callback runs on a pool thread. Two calls for the same URL made before either
        // finishes will each download.
        mExecutor.execute(() -> {
            File file = loadSync(url);
            if (callback != null) {
                if (file != null) {
                    callback.onLoaded(url, file);
                } else {
                    callback.onFailed(url);
                }
            }
        });
    }

    /** Loads on the calling thread. @return the file, or null when the download fails */
    public File loadSync(String url) {
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        ImageCache cache = ImageCache.getInstance();
        File cached = cache.getCachedFile(url);
        if (cached != null) {
            return cached;
        }
        File target = cache.fileFor(url);
        // The thread id in the temporary name keeps parallel downloads of one URL from writing the
        // same file.
        File tmp = new File(target.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection conn = null;
        try {
            // "/img/a.png" becomes the API base URL followed by "/img/a.png".
            String address = url.startsWith("/") ? ServerApi.baseUrl() + url : url;
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Only 2xx codes continue: 200 passes, while 304 or 404 return null.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // If the rename fails but the target exists, for example because another thread stored
            // it first, that file is still returned.
            if (!tmp.renameTo(target) && !target.isFile()) {
                return null;
            }
            return target;
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "load failed: " + url, e);
            return null;
        } finally {
            // After a successful rename, the temporary file is gone and this does nothing;
            // otherwise it removes the partial download.
            tmp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
