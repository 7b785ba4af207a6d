/*
 * Base click listener whose subclasses drop repeated clicks by calling isTimeEnabled from onClick.
 */
package com.evmevik.dataoffice1.util;

import android.view.View;

/**
 * 防抖动的点击监听器
 */
public abstract class StaticListener implements View.OnClickListener {
    /**  两次点击按钮之间的点击间隔不能少于1000毫秒 */
    private static final long MIN_CLICK_INTERVAL = 1000;
    /**  最后一次点击的时间 */
    private static long lastTimeMillis;

    /**
     * 是否能点击
     * @return
     */
    protected boolean isTimeEnabled(){
        long currentTimeMillis = System.currentTimeMillis();
        // lastTimeMillis is static, so one window is shared by every instance. A click accepted at
        // 5000 ms blocks all listeners until after 6000 ms; a click exactly 1000 ms later is still
        // rejected.
        if(currentTimeMillis - lastTimeMillis > MIN_CLICK_INTERVAL){
            lastTimeMillis = currentTimeMillis;
            return true;
        }else{
            return false;
        }
    }
}
