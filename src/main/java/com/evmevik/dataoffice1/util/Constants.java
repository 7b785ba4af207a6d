package com.evmevik.dataoffice1.util;

/**
 * 全局常量与状态
 */
public class Constants {
    /**
     * 登录已过期，已跳转登录页。重新登录后复位
     */
    public static boolean tokenExpired = false;

    /**
     * 姓名头像的背景色
     */
    public static final String[] avatarBgColors = {"#4A90E2", "#50B7A5", "#F5A623", "#E86C5D"};
}
