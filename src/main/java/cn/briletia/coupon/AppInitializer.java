/*
 * Runs one-time startup setup chosen by the name of the current process. initApp finds the current
 * pid among the running app processes and takes its name. The main process gets the full setup,
 * and so does a process whose name could not be found. The push process gets an empty setup, and
 * any other name gets none. The full setup starts the HTTP and image layers, sets the analytics
 * debug mode, registers for push with a topic, and saves the version code and a device string to
 * preferences.
 */
package cn.briletia.coupon;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import cn.briletia.common.file.ImageBuffer;
import cn.briletia.common.util.PackageUtils;
import cn.briletia.coupon.net.HttpManager;
import cn.briletia.coupon.util.DefaultProperties;
import cn.briletia.coupon.util.MiPushManager;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AppInitializer {
    private static final String TAG = "AppInitializer";

    private static final String PROCESS_NAME_MAIN = "cn.briletia.coupon";
    private static final String PROCESS_NAME_MIPUSH = "cn.briletia.coupon:pushservice";

    public static void initApp(Context appContext) {
        String processName = null;
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The list may be null; the name then stays null and the default setup runs.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.pid == pid) {
                    processName = processInfo.processName;
                    break;
                }
            }
        }

        Log.i(TAG, "Init Process " + processName);

        // Names are compared ignoring case. A non-null name that matches neither constant falls
        // through all three branches, so nothing is initialised for it.
        if (PROCESS_NAME_MAIN.equalsIgnoreCase(processName)) {
            initMainProcess(appContext);
        } else if (PROCESS_NAME_MIPUSH.equalsIgnoreCase(processName)) {
            initMipushProcess(appContext);
        } else if (processName == null){
            initDefaultProcess(appContext);
        }
    }

    private static void initMainProcess(Context appContext) {
        HttpManager.init(appContext);
        // 1024 * 1024 * 64 = 67,108,864 is passed as the buffer size argument.
        ImageBuffer.init(appContext, 1024 * 1024 * 64);
        MobclickAgent.setDebugMode(BuildConfig.DEBUG);
        MiPushManager.getIns(appContext).registerPush();
        MiPushManager.getIns(appContext).setTopic("coupon");
        storeVersionInfo(appContext);
    }

    private static void initMipushProcess(Context appContext) {
    }

    private static void initDefaultProcess(Context appContext) {
        // With no process name known, the full main-process setup runs.
        initMainProcess(appContext);
    }
    /**
     * Joins IMEI, IMSI and MAC with "{#}": for example, a, b and c become "a{#}b{#}c", and a null
     * from any getter shows up as the text "null". Any Throwable is swallowed so startup goes on.
     * A throw before the first pref write stores nothing, and one between the two writes leaves
     * the version saved without the device string.
     */
    private static void storeVersionInfo(Context appContext) {
        try {
            int version = PackageUtils.getVersionCode(appContext);
            String imei = PackageUtils.getIMEI(appContext);
            String imsi = PackageUtils.getIMSI(appContext);
            String mac = PackageUtils.getMacAddress(appContext);
            String device = imei + "{#}" + imsi + "{#}" + mac;
            DefaultProperties.setIntPref(appContext, Application.PREF_KEY_LATEST_VERSION, version);
            DefaultProperties.setStringPref(appContext, Application.PREF_KEY_LATEST_DEVICE, device);
        } catch (Throwable t) {
            // storing version info is best effort
        }
    }
}
