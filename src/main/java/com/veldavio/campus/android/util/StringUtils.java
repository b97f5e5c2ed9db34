/*
 * Null-safe empty check; whitespace-only strings count as non-empty.
 */
package com.veldavio.campus.android.util;

public class StringUtils {

    /**
     * null 或空串返回 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
