package cn.briletia.common.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * The image store: a memory cache of decoded bitmaps (at most the bytes given to {@link #init}) and the disk
 * folder of downloaded files, shared by AsyncImageView, ImageCache and ResourceLoader.
 */
public class ImageBuffer {
    private static File sDir;
    private static LruCache<String, Bitmap> sMemory;

    public static synchronized void init(Context context, int maxBytes) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        sDir = dir;
        int size = (int) Math.max(1024 * 1024, Math.min(maxBytes, Runtime.getRuntime().maxMemory() / 4));
        sMemory = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** The folder of downloaded files (a temporary one until {@link #init} runs). */
    public static synchronized File getDir() {
        if (sDir == null) {
            sDir = new File(System.getProperty("java.io.tmpdir"), "briletia_images");
            sDir.mkdirs();
        }
        return sDir;
    }

    public static synchronized Bitmap getBitmap(String url) {
        return sMemory == null || url == null ? null : sMemory.get(url);
    }

    public static synchronized void putBitmap(String url, Bitmap bitmap) {
        if (sMemory == null) {
            initDefaultMemoryCache();
        }
        if (url != null && bitmap != null) {
            sMemory.put(url, bitmap);
        }
    }

    private static void initDefaultMemoryCache() {
        sMemory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }
}
