/*
 * Formats a millisecond duration as "mm:ss" under one hour, or "hh:mm:ss" from one hour up.
 */
package com.dorrobex.module.dlna.util;

public class TimeUtil {
    public static String formatTime(long time) {
        int hours;
        String duration;
        //转换为秒
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        // Example: 3,725,000 ms is 3725 s, or 62 minutes and 5 seconds, so this branch gives
        // "01:02:05"; leftover milliseconds are dropped.
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
            duration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            duration = String.format("%02d:%02d", minutes, seconds);
        }
        return duration;
    }
}
