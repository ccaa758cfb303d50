/*
 * Null-safe emptiness check; a string of spaces is not empty.
 */
package com.lorvidor.util;

public class StringUtil {

    /**
     * 字符串为 null 或长度为 0
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
