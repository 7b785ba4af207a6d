/*
 * Formats a timestamp for conversation lists and chat by how many calendar days ago it falls. The
 * day count comes from comparing local-midnight starts, not raw millisecond differences.
 */
package com.evmevik.dataoffice1.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 时间显示工具
 */
public class DateTimeUtils {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, since Sunday is 1 in Calendar.
     */
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 会话列表和聊天中的时间：今天显示“HH:mm”，昨天显示“昨天”，一周内显示星期，今年内显示“M月d日”，
     * 更早显示“yyyy/M/d”；showTime为true时非今天的日期后也带上“HH:mm”
     */
    public static String getTimeForSeesionAndChat(long timeMillis, boolean showTime) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(time.getTime());
        // Both times are moved to local midnight before subtracting, so 23:59 yesterday against
        // 00:01 today counts as 1. Rounding absorbs 23- or 25-hour days across daylight-saving
        // changes.
        long days = Math.round((startOfDay(System.currentTimeMillis()) - startOfDay(timeMillis)) / (24 * 60 * 60 * 1000.0));
        String date;
        if (days == 0) {
            return hm;
        } else if (days == 1) {
            date = "昨天";
        } else if (days > 1 && days < 7) {
            date = WEEK[time.get(Calendar.DAY_OF_WEEK) - 1];
        } else if (time.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            date = new SimpleDateFormat("M月d日", Locale.CHINA).format(time.getTime());
        } else {
            date = new SimpleDateFormat("yyyy/M/d", Locale.CHINA).format(time.getTime());
        }
        return showTime ? date + " " + hm : date;
    }

    private static long startOfDay(long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
