/*
 * A null-safe emptiness test that treats whitespace-only strings such as "  " as empty.
 */
package com.zenradex.core.util;

public class StringUtils {

    public static boolean isNullOrWhitespace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
