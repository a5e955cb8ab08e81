/*
 * Serves a real PNG from a local HttpServer that counts every request and answers 404 for any path
 * not ending in a.png. Two AsyncImageViews then load from it. The first view shows that only the
 * last posted URL is fetched and that the image lands in ImageCache. The second view shows that a
 * cached image appears at once, with no new request. A final load of the missing image shows the
 * progress view while it waits, then hides it, clears the image and caches nothing.
 */
package cn.briletia.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.briletia.common.file.ImageBuffer;
import cn.briletia.common.image.ImageCache;
import cn.briletia.coupon.R;
import cn.briletia.coupon.TestUtil;

/** Images come over HTTP once, then from the caches; the last URL asked wins; a failure hides the progress. */
@RunWith(RobolectricTestRunner.class)
public class AsyncImageViewTest {

    @Test
    public void loadsOverHttpOnceThenFromCacheAndShowsFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The image buffer gets 4 MiB and must be initialised before any view loads.
        ImageBuffer.init(app, 4 * 1024 * 1024);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4×3 PNG is encoded so the view can decode it into a BitmapDrawable.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        final AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/", ex -> {
            boolean ok = ex.getRequestURI().getPath().endsWith("a.png");
            hits.incrementAndGet();
            // A length of -1 tells HttpServer that the 404 has no body, and hits counts failures
            // as well as successes.
            ex.sendResponseHeaders(ok ? 200 : 404, ok ? bytes.length : -1);
            OutputStream os = ex.getResponseBody();
            if (ok) {
                os.write(bytes);
            }
            os.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
            final AsyncImageView view = new AsyncImageView(app);
            final ImageView image = (ImageView) view.findViewById(R.id.async_image);
            view.postLoading(base + "missing.png");
            // Two loads are posted back to back, and the single hit asserted below shows that
            // missing.png was never requested.
            view.postLoading(base + "a.png");
            TestUtil.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
            assertEquals(1, hits.get());
            assertEquals(View.GONE, view.findViewById(R.id.progress).getVisibility());
            assertNotNull(ImageCache.getInstance().getCachedFile(base + "a.png"));

            AsyncImageView second = new AsyncImageView(app);
            // The drawable is checked without waiting and hits stays at 1, so a cached URL loads
            // synchronously without the network.
            second.setImageUrlAndLoad(base + "a.png");
            assertNotNull(((ImageView) second.findViewById(R.id.async_image)).getDrawable());
            assertEquals(1, hits.get());

            view.setImageUrlAndLoad(base + "missing.png");
            // The progress view becomes visible as soon as the load starts, before any answer
            // arrives.
            assertEquals(View.VISIBLE, view.findViewById(R.id.progress).getVisibility());
            // Waiting for the second hit and the hidden progress view ensures the failure has been
            // handled before the image is checked.
            TestUtil.waitUntil(() -> hits.get() == 2 && view.findViewById(R.id.progress).getVisibility() == View.GONE);
            assertNull(image.getDrawable());
            // A 404 leaves no cached file, so a later load would request the image again.
            assertNull(ImageCache.getInstance().getCachedFile(base + "missing.png"));
        } finally {
            server.stop(0);
        }
    }
}
