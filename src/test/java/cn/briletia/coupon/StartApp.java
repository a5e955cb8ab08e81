/*
 * Starts the app as a device would and records where it ends up. launch() starts the server,
 * builds the activity named by the package manager's launch intent, and lets three seconds of
 * main-looper time pass so the splash can move on. It then builds the activity the splash started,
 * or keeps the splash if none was started. The start test idles for three more real seconds,
 * prints the activity's class and its visible texts, and draws the decor view into
 * target/start.png.
 */
package cn.briletia.coupon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cn.briletia.stubserver.CouponServer;

/**
 * The start command (README: mvn -B test -Dtest=StartApp): runs the app in its host. Starts the stand-in
 * server, starts the launcher activity as Android would, lets the splash pass, follows the started activity,
 * prints the activity reached and its visible texts, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Starts the manifest's launcher and follows started activities until the splash has passed. */
    public static Activity launch() {
        // The server is started first so the launcher activity's first requests find it.
        CouponServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume, just as a real launch
        // would.
        Activity splash = Robolectric.buildActivity(classOf(launch), launch).setup().get();
        // idleFor advances the main looper's clock by three seconds, which runs the splash's
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            return splash;
        }
        ActivityController<? extends Activity> main = Robolectric.buildActivity(classOf(next), next).setup();
        // A condition that is always true makes waitUntil idle the main looper once and then
        // return.
        TestUtil.waitUntil(() -> true);
        return main.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent must name an explicit component, and a class that cannot be loaded fails
            // the run through an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews under v, in layout order. */
    public static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<String>();
        // A view that is not shown hides its whole subtree, and the walk adds a parent's text
        // before its children's.
        if (!v.isShown()) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(visibleTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void start() throws Exception {
        Activity a = launch();
        // let the coupon home's data and images arrive
        long end = System.currentTimeMillis() + 3000;
        // The loop idles every 50 ms in real time because the data and images arrive on background
        // threads, not on the looper's clock.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = a.getWindow().getDecorView();
        System.out.println("ACTIVITY " + a.getClass().getName());
        System.out.println("TEXTS " + visibleTexts(root));
        // createBitmap rejects a width or height of 0, so an unmeasured root still yields a 1×1
        // image.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The path is relative to the working directory, so target/ must already exist.
        try (FileOutputStream o = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("PNG target/start.png " + root.getWidth() + "x" + root.getHeight());
    }
}
