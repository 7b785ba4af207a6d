// Stand-in for Umeng push's PushAgent (com.umeng.message): a plain stand-in for the push service,
// which can't load on the JVM here. register hands back a device token made on this device (a
// UUID kept in the SharedPreferences "umeng_push"), the same one on every call.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private static PushAgent agent;

    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (agent == null) {
            agent = new PushAgent(context);
        }
        return agent;
    }

    public void register(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = prefs.getString("deviceToken", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceToken", token).apply();
        }
        callback.onSuccess(token);
    }
}
