/*
 * Adjusts an activity's window for drawing behind the status bar: its colour, its system UI flags
 * and the shade of its text. setTranslucentStatus lays content out under the bar and makes the
 * window paint the bar background, which setStatusBarColor and setColor rely on. The shade of the
 * text comes from the light-status-bar flag, which setTranslucentStatus overwrites, so the text
 * shade has to be set after it.
 */
package com.evmevik.dataoffice1.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具：沉浸式、颜色与文字深浅
 */
public class StatusBarUtil {

    /**
     * 根布局是否预留状态栏高度
     */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        // The first child of android.R.id.content is the view passed to setContentView. Before
        // that call there is no child, and nothing changes.
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
        }
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window paint the bar itself, which setStatusBarColor needs in order to have a visible
        // effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Replaces all system UI flags instead of adding to them, so a light-status-bar flag set
        // earlier is lost. Call setStatusBarLightMode or setStatusBarDarkTheme after this.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * 设置状态栏颜色，alpha为叠加的透明度(0-255)
     */
    public static void setColor(Activity activity, int color, int alpha) {
        // Scales the colour's own alpha by (255 - alpha) / 255 and keeps its RGB. For example,
        // 0xFF2196F3 with alpha 64 gives a = 191 and an alpha byte of 255 * 191 / 255 = 191, so
        // the result is 0xBF2196F3. alpha 0 leaves the colour unchanged; alpha 255 makes it fully
        // transparent.
        int a = 255 - alpha;
        setStatusBarColor(activity, (color & 0x00FFFFFF) | (((color >>> 24) * a / 255) << 24));
    }

    /**
     * 状态栏深色文字
     */
    public static void setStatusBarLightMode(Window window) {
        View decor = window.getDecorView();
        // ORs the flag into the current ones so that other system UI flags survive.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * dark为true时状态栏文字为深色，否则为浅色
     */
    public static void setStatusBarDarkTheme(Context context, boolean dark) {
        // A Context that is not an Activity has no window to change, so the call does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        View decor = ((Activity) context).getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is set or cleared; all other flags stay as they were.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
