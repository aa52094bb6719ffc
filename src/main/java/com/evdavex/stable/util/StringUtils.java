/*
 * Tests on text.
 */
package com.evdavex.stable.util;

public class StringUtils {

    // Null or no characters.
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
