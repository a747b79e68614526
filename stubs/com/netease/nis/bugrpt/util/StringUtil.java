package com.netease.nis.bugrpt.util;

/**
 * Stand-in for the crash report SDK's string helpers.
 */
public class StringUtil {

    /**
     * The first max characters of text, or text itself when it is no longer.
     */
    public static String truncate(String text, int max) {
        return text.length() > max ? text.substring(0, max) : text;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
