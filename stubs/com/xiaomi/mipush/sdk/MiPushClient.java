// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by any registry): registerPush
// gives the device a registration id (kept in the app's prefs) and subscribe a topic; both deliver
// their result to the app's push receiver through onCommandResult. deliverMessage lets a run (test or
// start command) deliver a push message to the receiver as the push service would.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_MESSAGE = "mipush_payload";

    /**
     * The appId and appKey arguments are ignored here, while the real SDK sends them to Xiaomi's
     * push service to register.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("reg_id", regId).apply();
        }
        send(context, new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId)));
    }

    public static void subscribe(Context context, String topic, String category) {
        send(context, new MiPushCommandMessage(COMMAND_SUBSCRIBE_TOPIC, Collections.singletonList(topic)));
    }

    public static void deliverMessage(Context context, MiPushMessage message) {
        send(context, message);
    }

    private static void send(Context context, Serializable payload) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        context.sendBroadcast(intent.putExtra(EXTRA_MESSAGE, payload));
    }
}
