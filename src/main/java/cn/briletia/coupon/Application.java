/*
 * Application subclass whose onCreate hands itself to AppInitializer for per-process startup; it
 * also defines the two preference keys that startup writes.
 */
package cn.briletia.coupon;

public class Application extends android.app.Application {

    public static final String PREF_KEY_LATEST_VERSION = "PREF_KEY_LATEST_VERSION";
    public static final String PREF_KEY_LATEST_DEVICE = "PREF_KEY_LATEST_DEVICE";

    @Override
    public void onCreate() {
        super.onCreate();

        AppInitializer.initApp(this);
    }
}
