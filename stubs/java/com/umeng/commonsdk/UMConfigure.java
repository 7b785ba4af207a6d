// Stand-in for Umeng's UMConfigure (com.umeng.commonsdk): a plain stand-in for the Umeng analytics
// and push service, whose classes can't load on the JVM here. There is nothing to set up, so these
// calls do nothing; PushAgent does the registration.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
