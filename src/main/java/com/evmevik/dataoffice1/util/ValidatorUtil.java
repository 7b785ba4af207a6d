/*
 * Checks user input against three precompiled regular expressions. Each method returns false for
 * null; otherwise the whole string must match.
 */
package com.evmevik.dataoffice1.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidatorUtil {
    /**
     * 手机号：1开头的11位数字
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 密码：6-20位，不含空白
     */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");
    /**
     * 网址：http(s)://主机[:端口][路径/参数]
     */
    private static final Pattern URL = Pattern.compile("^https?://[\\w.-]+(:\\d+)?([/?#]\\S*)?$", Pattern.CASE_INSENSITIVE);

    /**
     * "13900000001" passes; "12900000001" fails on its second digit, and so does any string that
     * is not exactly 11 digits.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isUrl(String url) {
        return url != null && URL.matcher(url).matches();
    }
}
