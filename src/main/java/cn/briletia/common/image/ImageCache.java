package cn.briletia.common.image;

import java.io.File;

import cn.briletia.common.file.ImageBuffer;
import cn.briletia.common.util.CodecUtils;

/**
 * Where a URL's downloaded file lives (in {@link ImageBuffer}'s folder).
 */
public class ImageCache {
    private static final ImageCache sInstance = new ImageCache();

    public static ImageCache getInstance() {
        return sInstance;
    }

    /** The file a URL is (or will be) stored in. */
    public File fileFor(String url) {
        return new File(ImageBuffer.getDir(), CodecUtils.md5Hex(url));
    }

    /** @return the downloaded file of the URL, or null when it is not there */
    public File getCachedFile(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        File f = fileFor(url);
        return f.isFile() && f.length() > 0 ? f : null;
    }
}
