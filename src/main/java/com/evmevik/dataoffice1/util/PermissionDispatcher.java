package com.evmevik.dataoffice1.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 分配 startActivityForResult / 权限申请用的请求码，每次调用得到一个不重复的值
 */
public class PermissionDispatcher {
    // 从 0x100 起，避开页面里写死的小请求码，且低于 Fragment 请求码上限 0xFFFF
    private static final AtomicInteger REQUEST_CODE = new AtomicInteger(0x100);

    public static int getRequestCode() {
        return REQUEST_CODE.getAndIncrement();
    }
}
