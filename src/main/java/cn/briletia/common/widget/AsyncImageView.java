/*
 * A FrameLayout that inflates an image and a loading frame, reads its styled attributes, and shows
 * the picture for a URL. postLoading defers a request to the main looper. setImageUrlAndLoad
 * either shows the bitmap from ImageBuffer at once, or has a two-thread pool fetch the file
 * through ResourceLoader; the result is posted back, decoded at reduced size, cached and shown.
 * mUrl is the shared state: a result is used only while its URL still equals mUrl, so a quickly
 * reused view never shows an earlier picture. showState alone sets what the loading frame, its
 * background and the progress show.
 */
package cn.briletia.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.briletia.common.file.ImageBuffer;
import cn.briletia.common.loader.ResourceLoader;
import cn.briletia.coupon.R;

/**
 * An image loaded from a URL: shows the loading picture (and a progress) while the file downloads into the
 * cache, then the image, or the failure picture. Only the latest URL asked for is shown.
 */
public class AsyncImageView extends FrameLayout {
    /**
     * The int of the scaleType attribute is used as an index, so its values must follow this
     * order: 0 is MATRIX and 6 is CENTER_CROP. Any other value leaves the ImageView's own scale
     * type.
     */
    private static final ImageView.ScaleType[] SCALE_TYPES = { ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE };
    /**
     * The longest side, in pixels, that a decoded bitmap may have. decode keeps halving the image
     * until it fits.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * Shared by every instance. Two threads bound how many downloads run at once. Daemon threads
     * do not keep the JVM alive.
     */
    private static final ExecutorService sDecoder = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "AsyncImageView");
        t.setDaemon(true);
        return t;
    });
    /**
     * Deferred loads and finished downloads are posted through this handler, since views may only
     * be touched on the UI thread.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private ImageView mImage;
    private View mLoadingFrame;
    private ImageView mLoadingBackground;
    private View mProgress;
    private Drawable mLoadingDrawable;
    private Drawable mLoadFailedDrawable;
    private int mLoadingImageResource;
    private int mLoadFailedImageResource;
    private boolean mShowProgress = true;

    /**
     * The URL this view should show; background results for any other URL are discarded.
     */
    private String mUrl;
    /**
     * Set by postLoading and cleared when the deferred run or a direct load takes over.
     */
    private String mPendingUrl;
    private final Runnable mPendingLoad = new Runnable() {
        @Override
        public void run() {
            // Cleared before loading, so a repeated run finds null and does nothing.
            String url = mPendingUrl;
            mPendingUrl = null;
            if (url != null) {
                setImageUrlAndLoad(url);
            }
        }
    };

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes that are not set fall back to the Widget_AsyncImageView_Default style.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView, 0,
                R.style.Widget_AsyncImageView_Default);
        int layout = a.getResourceId(R.styleable.AsyncImageView_imageLayout, 0);
        // An imageLayout attribute overrides getLayout. Either layout must contain async_image,
        // since later code calls mImage directly; the other three views are optional.
        LayoutInflater.from(context).inflate(layout != 0 ? layout : getLayout(), this, true);
        mImage = (ImageView) findViewById(R.id.async_image);
        mLoadingFrame = findViewById(R.id.fl_loading);
        mLoadingBackground = (ImageView) findViewById(R.id.iv_loading);
        mProgress = findViewById(R.id.progress);
        mLoadingDrawable = a.getDrawable(R.styleable.AsyncImageView_loadingBackground);
        mLoadFailedDrawable = a.getDrawable(R.styleable.AsyncImageView_loadFailedDrawable);
        mLoadingImageResource = a.getResourceId(R.styleable.AsyncImageView_loadingImageResource, 0);
        mLoadFailedImageResource = a.getResourceId(R.styleable.AsyncImageView_loadFailedImageResource, 0);
        // Only whether progressStyle is set matters: any resource id turns the progress on, and no
        // id turns it off.
        mShowProgress = a.getResourceId(R.styleable.AsyncImageView_progressStyle, 0) != 0;
        int scale = a.getInt(R.styleable.AsyncImageView_scaleType, -1);
        if (scale >= 0 && scale < SCALE_TYPES.length && mImage != null) {
            mImage.setScaleType(SCALE_TYPES[scale]);
        }
        String url = a.getString(R.styleable.AsyncImageView_imageUrl);
        a.recycle();
        // The view starts with the loading frame and the progress hidden.
        showState(false, false);
        if (url != null) {
            // Posting defers the load until the current main-thread work has finished, including
            // any subclass constructor.
            postLoading(url);
        }
    }

    /** The layout inflated into this view: it holds async_image, fl_loading, iv_loading and progress. */
    protected int getLayout() {
        return R.layout.widget_async_image_view;
    }

    /** @return the image shown behind the loading progress, or null when the layout has none */
    public ImageView getLoadingBackground() {
        return mLoadingBackground;
    }

    public String getImageUrl() {
        return mUrl;
    }

    /** Loads when the view's turn comes (after layout); a later URL replaces one still waiting. */
    public void postLoading(String url) {
        mPendingUrl = url;
        // Removing the run from both the view's queue and sMain leaves at most one pending run.
        // For example, postLoading(a) then postLoading(b) before the looper runs loads only b.
        removeCallbacks(mPendingLoad);
        sMain.removeCallbacks(mPendingLoad);
        sMain.post(mPendingLoad);
    }

    /** Shows the image of the URL, from the cache at once or after downloading it. */
    public void setImageUrlAndLoad(final String url) {
        // A direct load cancels any deferred one, so that one cannot overwrite this URL later.
        mPendingUrl = null;
        sMain.removeCallbacks(mPendingLoad);
        // Set before any early return, so an empty URL also makes downloads still running for an
        // earlier URL stale.
        mUrl = url;
        if (url == null || url.trim().length() == 0) {
            showFailed();
            return;
        }
        // On a cache hit the bitmap is shown at once, with no loading state.
        Bitmap cached = ImageBuffer.getBitmap(url);
        if (cached != null) {
            showBitmap(cached);
            return;
        }
        // Otherwise the previous URL's picture would stay visible while loading.
        mImage.setImageDrawable(null);
        showState(true, false);
        sDecoder.execute(() -> {
            // Runs off the UI thread; loadSync blocks, and a null file is treated as failure
            // below.
            final File file = ResourceLoader.getInstance().loadSync(url);
            sMain.post(() -> {
                // The view has since been given another URL, so the result is neither decoded,
                // cached nor shown.
                if (!url.equals(mUrl)) {
                    return;
                }
                // Decoding happens on the main thread after the staleness check, so files for
                // replaced URLs are never decoded.
                Bitmap bitmap = file == null ? null : decode(file);
                if (bitmap != null) {
                    // Cached before display, so another view asking for the same URL gets the
                    // bitmap at once.
                    ImageBuffer.putBitmap(url, bitmap);
                }
                if (bitmap != null) {
                    showBitmap(bitmap);
                } else {
                    showFailed();
                }
            });
        });
    }

    private static Bitmap decode(File file) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This first pass reads only the image size; no pixels are allocated.
            BitmapFactory.decodeFile(file.getPath(), bounds);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            // Doubles the sample size until the longest side fits. For 4000x3000: 4000/2 = 2000 is
            // over 1280, and 4000/4 = 1000 fits, so a sample size of 4 gives about 1000x750. An
            // unreadable file leaves the sizes at -1, so the loop does not run.
            while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            return BitmapFactory.decodeFile(file.getPath(), opts);
        } catch (OutOfMemoryError | RuntimeException e) {
            return null;
        }
    }

    private void showBitmap(Bitmap bitmap) {
        mImage.setImageBitmap(bitmap);
        // Hides the loading frame and the progress.
        showState(false, false);
    }

    private void showFailed() {
        // The failure resource replaces the main image. mLoadFailedDrawable separately fills the
        // loading frame through showState.
        if (mLoadFailedImageResource != 0) {
            mImage.setImageResource(mLoadFailedImageResource);
        } else {
            mImage.setImageDrawable(null);
        }
        showState(false, true);
    }

    private void showState(boolean loading, boolean failed) {
        if (mLoadingFrame == null) {
            return;
        }
        // On failure the frame stays visible only when there is a failure drawable to show in it.
        mLoadingFrame.setVisibility(loading || (failed && mLoadFailedDrawable != null) ? VISIBLE : GONE);
        if (mLoadingBackground != null) {
            if (failed) {
                // On failure the background image becomes mLoadFailedDrawable, which may be null.
                mLoadingBackground.setImageDrawable(mLoadFailedDrawable);
            } else if (mLoadingImageResource != 0) {
                mLoadingBackground.setImageResource(mLoadingImageResource);
            } else {
                mLoadingBackground.setImageDrawable(null);
            }
            // The loading drawable serves as a background only while loading.
            mLoadingBackground.setBackgroundDrawable(loading ? mLoadingDrawable : null);
        }
        if (mProgress != null) {
            // The progress appears only while loading, and only when progressStyle was set.
            mProgress.setVisibility(loading && mShowProgress ? VISIBLE : GONE);
        }
    }
}
