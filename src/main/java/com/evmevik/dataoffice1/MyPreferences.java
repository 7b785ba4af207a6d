/*
 * Singleton wrapper over a private SharedPreferences file that stores one flag: whether the user
 * has agreed to the privacy agreement.
 */
package com.evmevik.dataoffice1;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置：是否已同意隐私协议
 */
public class MyPreferences {
    private static final String NAME = "my_preferences";
    private static final String KEY_AGREE_PRIVACY = "agree_privacy_agreement";
    private static MyPreferences instance;
    private final SharedPreferences sp;

    private MyPreferences(Context context) {
        // The application context is kept so the singleton does not hold on to the activity that
        // created it.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized MyPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MyPreferences(context);
        }
        return instance;
    }

    public boolean hasAgreePrivacyAgreement() {
        return sp.getBoolean(KEY_AGREE_PRIVACY, false);
    }

    public void setAgreePrivacyAgreement(boolean agree) {
        // apply writes to disk asynchronously, but reads through this same SharedPreferences see
        // the new value at once.
        sp.edit().putBoolean(KEY_AGREE_PRIVACY, agree).apply();
    }
}
