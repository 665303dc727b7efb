/*
 * Formats whole seconds as minutes and seconds: 125 gives 2:05, and 3600 gives 60:00.
 */
package com.zenradex.core.util;

public class DateTimeUtils {

    /** "m:ss" */
    public static String getDurationString(int seconds) {
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
