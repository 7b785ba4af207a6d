/*
 * Text helpers: thousands grouping of whole numbers, and reduction of HTML to trimmed plain text.
 */
package com.evmevik.dataoffice1.util;

import java.util.Locale;

/**
 * 文本格式化
 */
public class FormatUtil {

    /**
     * 整数按千位加逗号，如 12345 -> 12,345
     */
    public static String formatIntegerNumberWithMarkSplit(long number) {
        // Negative values are grouped too: -1234567 gives "-1,234,567".
        return String.format(Locale.CHINA, "%,d", number);
    }

    /**
     * 去掉 HTML 标签，只留文字
     */
    public static String removeHtmlTag(String html) {
        if (html == null) {
            return "";
        }
        // Removes every <...> run and converts only &nbsp;, so "<p>a&nbsp;b</p>" becomes "a b" and
        // other entities stay as written.
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }
}
