/*
 * Reads the system status bar height by looking up the platform dimension resource by name, and
 * falls back to 0 when the resource is absent.
 */
package com.evmevik.dataoffice1.util;

import android.content.Context;

/**
 * 设备相关工具
 */
public class DeviceUtil {
    /**
     * 状态栏高度（px），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
