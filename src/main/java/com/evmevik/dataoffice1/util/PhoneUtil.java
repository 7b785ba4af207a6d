/*
 * Converts dp to pixels using the display density and rounds: 10dp at density 2.75 gives 27.5 +
 * 0.5, so 28px.
 */
package com.evmevik.dataoffice1.util;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class PhoneUtil {

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
