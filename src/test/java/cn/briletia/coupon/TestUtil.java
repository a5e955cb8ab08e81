/*
 * Reflection and waiting helpers for the Robolectric tests. clearStatic and clearFileProviderRoots
 * empty static state that would survive from one test's application into the next. waitUntil lets
 * work on real threads finish by running the main looper's posted messages between checks.
 */
package cn.briletia.coupon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Waits for background work (tasks run on real threads) by idling the main looper until a condition holds. */
public final class TestUtil {
    private TestUtil() {
    }

    /** Drops a process singleton (a static field of the app's), which outlives a test's application. */
    public static void clearStatic(Class<?> c, String field) {
        try {
            // getDeclaredField searches only the class itself, so the field must be declared
            // there, and a wrong name fails the test.
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            // Setting the static field to null means the next getter call builds a new instance
            // for the current application.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** FileProvider keeps the roots of an earlier test's folders. */
    public static void clearFileProviderRoots() {
        try {
            // FileProvider's static root cache is cleared in place, so every provider resolves its
            // roots again.
            Field f = FileProvider.class.getDeclaredField("sCache");
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each pass idles the main looper before testing the condition, so posted callbacks have run;
     * after 10 s without success it throws, and it sleeps 20 ms between passes.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
